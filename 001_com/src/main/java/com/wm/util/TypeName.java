package com.wm.util;

import java.util.HashSet;
import java.util.StringTokenizer;

public class TypeName {
    // namespaceName format: http://authority/folder/.../node

    private static final String SCHEME = "http://";
    private static final String AUTHORITY_DEFAULT = "localhost";

    private static final String LOCALNAME_PREFIX_DEFAULT = "__";
    private static final String SEPARATOR = "/";
    
    private static String _authority = null;
    private static String _localNamePrefix =  null;

    private static final String CONFIG_AUTHORITY_FOR_NAMESPACE_NAME = "watt.core.generatedTypeName.namespaceName.authority";
    private static final String CONFIG_LOCAL_NAME_PREFIX            = "watt.core.generatedTypeName.localName.prefix";

    
    public static String createURI(String path, String node) {
        StringBuffer buf = new StringBuffer();
        synchronized (buf) {
            buf.append(SCHEME);
            buf.append(authority());
            appendPath(buf, path);
            buf.append(SEPARATOR);
            buf.append(node);
        }
        return buf.toString();
    }
    
    /**
     * Builds the namespace name from path and node and creates a type name in it.
     * 
     * @param path . separated folder path
     * @param node node name
     * @param name local name, prefixed before use
     * @param typeNames if not null, the created name is made unique within it and added to it
     * 
     * @return the QName for the given namespace path and node name
     */
    public static QName create(String path, String node, String name, HashSet typeNames) {
        String namespaceName = createURI(path, node);
        return create(namespaceName, name, typeNames);
    }

    /*
     * Creates a prefixed QName; if typeNames is given, a numeric suffix is
     * appended until the name is unique within typeNames.
     */
    public static QName create(String namespaceName, String name, HashSet typeNames) {
        // The prefix is applied before the uniqueness check, so suffixes go after the prefixed
        // name.
        String localName = Strings.cat(localNamePrefix(), name);
        QName typeName = QName.create(namespaceName, localName);
        if (typeNames!=null) {
            // Numbering starts at 2: the first duplicate of "__inString" becomes "__inString2",
            // then "__inString3".
            int i = 1;
            while(typeNames.contains(typeName)) {
                i++;
                typeName = QName.create(namespaceName, Strings.cat(localName, Integer.toString(i)));
            }
            // The chosen name is recorded so later calls sharing the same set never return it
            // again.
            typeNames.add(typeName);
        }
        return typeName;
    }

    /**
     * Same uniqueness rule as create, but the local name is used without the prefix.
     */
    public static QName create2(String namespaceName, String name, HashSet typeNames) {
        QName typeName = QName.create(namespaceName, name);
        if (typeNames!=null) {
            int i = 1;
            while(typeNames.contains(typeName)) {
                i++;
                typeName = QName.create(namespaceName, Strings.cat(name, Integer.toString(i)));
            }
            typeNames.add(typeName);
        }
        return typeName;
    }

    
    public static void main(String[] args) {
        String namespaceName = TypeName.createURI("pub.string", "concat");
        
        System.out.println(namespaceName);

        HashSet typeNames = new HashSet();
        
        QName typeName = TypeName.create(namespaceName, "inString", typeNames);
        
        System.out.println(typeName.getNamespace() + "#"+typeName.getNCName()); 
        
        typeName = TypeName.create(namespaceName, "inString", typeNames);
        
        System.out.println(typeName.getNamespace() + "#"+typeName.getNCName());         
    }

    
    /**
     * Each "."-separated token becomes a "/segment". Empty tokens are skipped, so an empty path
     * adds nothing and "a..b" gives "/a/b".
     */
    private static void appendPath(StringBuffer buf, String folder) {
        StringTokenizer tokenizer = new StringTokenizer(folder, ".");
        while(tokenizer.hasMoreTokens()) {
            buf.append(SEPARATOR);
            buf.append(tokenizer.nextToken());
        }
    }

    /**
     * The system property is read only on first use; later changes to it are not seen.
     */
    private static String authority() {
        if(_authority == null) {
            _authority = System.getProperty(CONFIG_AUTHORITY_FOR_NAMESPACE_NAME);
            if(_authority == null) {
                _authority = AUTHORITY_DEFAULT;
            }
        }
        return _authority;
    }

    /**
     * Read once like the authority; a property set to an empty string yields no prefix.
     */
    private static String localNamePrefix() {
        if(_localNamePrefix == null) {
            _localNamePrefix = System.getProperty(CONFIG_LOCAL_NAME_PREFIX);
            if(_localNamePrefix == null) {
                _localNamePrefix = LOCALNAME_PREFIX_DEFAULT;
            }
        }
        return _localNamePrefix;
    }    
}
