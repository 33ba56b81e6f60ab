package COM.velderia.build.cmdline;

import COM.velderia.api.util.lexer.Token;

/**
  * Interface that must be implemented in order to handle callbacks from a 
  * <code>Lexer</code>.  Parsing is controlled by messages from the
  * <code>MsgMatch</code> object.
  *
  * @see        MessageTokenHandler
  * @see        ResourceTokenHandler
  */
interface TokenHandler {

    /**
      * Handle a token.
      *
      * @param    id  The token's type.
      * @param    value  The token.
      */
    boolean handleToken(int id, Token value);
}
