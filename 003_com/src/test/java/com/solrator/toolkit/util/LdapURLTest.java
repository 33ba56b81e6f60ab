package com.solrator.toolkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.exceptions.LdapURLException;

import iaik.asn1.structures.Name;

import org.junit.Test;

public class LdapURLTest {

  @Test
  public void parsesTheComponentsOfAnLdapUrl() throws Exception {
    // %20 in the DN decodes to a space. After the DN, '?' separates the attribute list and then
    // the scope.
    LdapURL url = new LdapURL("ldap://dir.test:1389/cn=CA%201,o=Test,c=AT?cACertificate;binary?one");
    assertEquals("ldap", url.getScheme());
    assertEquals("dir.test", url.getHost());
    assertEquals(1389, url.getPort());
    assertEquals(new Name("CN=CA 1,O=Test,C=AT"), url.getDN());
    assertEquals("cACertificate;binary", url.getAttributes());
    assertEquals(LdapURL.SCOPE_ONE, url.getScope());
    assertTrue(LdapURL.isLdapURL("ldap://dir.test"));

    // With neither port nor DN the port is 389 and the DN null, but the URL still counts as not
    // empty.
    LdapURL bare = new LdapURL("ldap://dir.test");
    assertEquals(389, bare.getPort());
    assertNull(bare.getDN());
    assertFalse(bare.isEmpty());

    assertFalse(LdapURL.isLdapURL("http://dir.test/x"));
    try {
      new LdapURLParser("http://dir.test/cn=x");
      fail("not an LDAP URL");
    } catch (LdapURLException expected) {
    }
  }

  @Test
  public void aColonInTheDnIsNoPort() throws Exception {
    // The colon comes after the first '/', so it is part of the DN and the port stays 389.
    LdapURL url = new LdapURL("ldap://dir.test/cn=CRL:1,o=Test?certificateRevocationList");
    assertEquals("dir.test", url.getHost());
    assertEquals(389, url.getPort());
    assertEquals("certificateRevocationList", url.getAttributes());
  }
}
