package com.solrator.toolkit.credentials;

/**
 * Inner object instance that is used as method parameter to enforce access
 * rules.
 */
class AccessMarker
{

}
