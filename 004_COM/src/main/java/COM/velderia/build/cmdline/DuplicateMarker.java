package COM.velderia.build.cmdline;

/**
  * Class used to mark a message key that has duplicate entries in the
  * resource bundle.
  */
class DuplicateMarker {
}
