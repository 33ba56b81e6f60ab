/*
 * Checks an XML element tree against schemas and collects every error in a NodeWorkspace instead
 * of stopping at the first one. The public validate starts at a document's root element and looks
 * up its global declaration. The private validate then walks the tree depth first. For each node
 * it gathers child elements as QNamePackets and text nodes, lets the node's declaration check that
 * content through the shared workspace, and then recurses into each child with the declaration
 * matched to it. Declarations come from nominated no-namespace schemas or from schemas that the
 * SchemaRegistry maps to an element's namespace, and the workspace's completed flag stops the
 * walk.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;
import java.util.Vector;

public class NodeValidator extends Validator {

  /**
   * Holds only the supplied schemas that have no target namespace; it stays null when none
   * qualify, which leaves _nominated false.
   */
  NSSchema[] _schemas;

  boolean _nominated;

  ElementNodeBase _node;

  public NodeValidator (ElementNodeBase node, NSSchema[] schemas, Locale aLocale) {
    if (schemas != null) {
      Vector nominations = new Vector ();
      for (int i = 0; i < schemas.length; i++) {
        // only schemas without a target namespace can be nominated
        if (schemas[i].getTargetNamespace() == null )
          nominations.addElement (schemas[i]);
      }
      int count = nominations.size ();
      if (count > 0) {
        _schemas = new NSSchema[count];
        nominations.copyInto (_schemas);
      }
    }
    // Example: of two supplied schemas, one with a target namespace, one is kept and _nominated is
    // true; if every schema has a target namespace, _schemas stays null and _nominated is false.
    _nominated = _schemas != null && _schemas.length > 0;
    _node = node;

    // The workspace carries state for the whole walk: errors, the valid flag, verbose output and
    // the per-node child, attribute and text lists.
    _workspace = (Workspace) new NodeWorkspace (node, aLocale);
  }





  public NodeValidator (ElementNodeBase node, NSSchema[] schemas) {
    // An empty language and country give the root locale for messages.
    this (node, schemas, new Locale ("", ""));
  }



  public NodeValidator (ElementNodeBase node) {
    this (node, null, new Locale ("", ""));
  }



  @Override
  public IData validate () throws WMDocumentException {
    ElementNodeBase node = null;
    // a document node is validated through its root element
    if (_node.getNodeType () == Node.DOCUMENT_NODE) {
      try {
        node = (ElementNodeBase) ((Document)_node).getFirstElement ();
      }
      catch (WMDocumentException ex) {
        _workspace.addError (
          "",
          "",
          "NV-001",
          new LocalizedMessage (
            ValidationMessageBundle.class,
            ValidationMessageBundle.MESSAGE_ANGRY_PARSER,
            null,
            ex.getLocalizedMessage (getLocale())));
      }
      // This is reached both when parsing fails, after the NV-001 error, and when the document has
      // no element, so a parse failure reports two errors.
      if (node == null)
        _workspace.addError (
          "",
          "",
          "NV-002",
          new LocalizedMessage (
            ValidationMessageBundle.class,
            ValidationMessageBundle.MESSAGE_MISSING_ROOT_EII,
            null));
    }
    else
      node = _node;

    if (node != null) {
      QName name = QName.create (
        node.getNamespaceUri (),
        node.getLocalNameWm ());
      WmElement root = retrieveElementDecl (name);
      if (root == null) {
        // A missing root declaration is an error only when schemas were nominated or the root is
        // namespace-qualified; an unqualified root with nothing nominated is still walked, and its
        // children are looked up as global declarations.
        if (_nominated || name.getNamespace () != null)
          _workspace.addError (
            "",
            name.getNCName (),
            "NV-003",
            new LocalizedMessage (
              ValidationMessageBundle.class,
              ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL,
              null));
      }
      // The walk starts with an empty location path, so the root's children report paths such as
      // /order.
      validate (node, root, "", false);
    }
    // Verbose runs also return the text collected in the workspace buffer.
    return createResult (
      _workspace.valid,
      _workspace.getErrors (),
      _workspace.verbose ? ((NodeWorkspace) _workspace).sb.toString () : null);
  }





  /**
   * Validates one element and then its subtree. root is the declaration matched to node, or null;
   * locationPath is the path of node's parent; sloppyValidation marks a node reached through a lax
   * wildcard, or lying below one, where missing declarations are not errors.
   */
  private void validate (
          final ElementNodeBase node,
          final WmElement root,
                final String locationPath,
      final boolean sloppyValidation) throws WMDocumentException {
    if (_workspace.completed)
      return;

    QName name = null;
    WmElement decl = null;
    Node child = null;

    ComplexType nominatedCt = null;
    final int ct_EMPTY = -1;
    // ct stays at -1 when there is no declaration or no complex type, so only an ANY content model
    // skips gathering the children.
    int ct = ct_EMPTY;

    final Vector childNodes = new Vector ();
    final Vector textNodes = new Vector ();

    if (root != null) {
      // 1. retrieve content type information description
      nominatedCt = retrieveComplexType (root, node);
      if (nominatedCt != null)
        ct = nominatedCt.getContentModelType ();
    }

    // With an ANY model no children are gathered, so step 3 sees only the END marker and step 4
    // recurses into nothing.
    if (nominatedCt == null || ct != Model.ANY) {
      try {
        // 2. compile lists if EIIs and Node are nominated to content type
        for (
            child = node.getFirstChildWm ();
            child != null && !_workspace.completed;
            child = child.getNextSiblingWm ()) {
          int nt = child.getNodeType ();
          if (nt == Node.ELEMENT_NODE) {
            ElementNodeBase eii = (ElementNode)child;
            name = QName.create (
              eii.getNamespaceUri (),
              eii.getLocalNameWm ());
            QNamePacket packet = QNamePacket.createPacket (name, (ElementNode) eii);
            childNodes.addElement (packet);
            // 2.a retrieve the element declaration for this node
            if (_workspace.verbose)
              System.out.println ("== Current EII is "+name);
            // nominatedCt and root are fixed for the call, so decl is either set for every child
            // or stays null for all of them, as it does when the declaration has a simple type or
            // none.
            if (nominatedCt != null)
              decl = retrieveElementDecl (packet, nominatedCt);
            else if (root == null)
              decl = retrieveElementDecl (name);
            packet.setElementDeclaration (decl);
          }
          else if (nt == Node.TEXT_NODE)
            textNodes.addElement (child);
        }
      }
      catch (WMDocumentException ex) {
        _workspace.addError (
          locationPath,
          node.getLocalNameWm ().toString (),
          "NV-001",
          new LocalizedMessage (
            ValidationMessageBundle.class,
            ValidationMessageBundle.MESSAGE_ANGRY_PARSER,
            null,
            ex.getLocalizedMessage (getLocale())));
        if (_workspace.verbose)
          ex.printStackTrace ();

        // Rethrowing after recording the error aborts the whole walk, because no recursive call in
        // this class catches WMDocumentException.
        throw new WMDocumentException (
          ValidationMessageBundle.class,
          ValidationMessageBundle.MESSAGE_ANGRY_PARSER,
          null,
          ex.getLocalizedMessage (getLocale()));
      }
      catch (Exception ex) {
        _workspace.addError (
          locationPath,
          node.getLocalNameWm ().toString (),
          "NV-001",
          new LocalizedMessage (
            ValidationMessageBundle.class,
            ValidationMessageBundle.MESSAGE_ANGRY_PARSER,
            null,
            ex.getLocalizedMessage ()));
        if (_workspace.verbose)
          ex.printStackTrace ();

        // Any other failure is wrapped in the same parser-error exception, so callers see one
        // exception type.
        throw new WMDocumentException (
          ValidationMessageBundle.class,
          ValidationMessageBundle.MESSAGE_ANGRY_PARSER,
          null,
          ex.getLocalizedMessage ());
      }
    }

    if (root != null && !_workspace.completed) {
      // 3. validate content of the given node
      NodeWorkspace workspace = (NodeWorkspace)_workspace;
      // 3.a include name in child list
      int size = childNodes.size ();
      QName[] children = null;
      if (size > 0) {
        // One extra slot holds QName.END as an end marker: children a and b give [a, b, END], and
        // no children give [END]. copyInto needs every packet to be a QName.
        children = new QName[size+1];
        childNodes.copyInto (children);
      }
      else
        children = new QName[1];
      children[size] = QName.END;
      workspace.childNames = children;
      // 3.b assign text nodes
      TextNode[] texts = null;
      size = textNodes.size ();
      if (size != 0) {
        texts = new TextNode[size];
        textNodes.copyInto (texts);
      }
      // Holds null rather than an empty array when the node has no text.
      workspace.tNodes = texts;
      // 3.c assign current node
      workspace.setCurrentNode (node);
      try {
        // Exceptions from the declaration's own check are not recorded as errors; they are only
        // printed in verbose mode.
        root.validate (node, workspace, locationPath);
      }
      catch (Exception ex1) {
        if (workspace.verbose)
          ex1.printStackTrace ();
      }
      // Clearing the per-node lists keeps the next node's check from seeing this node's children,
      // attributes, text or nil setting.
      workspace.childNames = null;
      workspace.attrNames = null;
      workspace.tNodes = null;
      workspace.ignoreNilValue = false;
    }
    // 4. for every child validate the element content
    if (childNodes != null) {
      int size = childNodes.size ();
      for (int i = 0; i < size; i++) {
        QNamePacket packet = (QNamePacket) childNodes.elementAt (i);
        name = packet.getQName ();
        ElementNodeBase eii = packet.getElementNode ();
        decl = packet.getElementDeclaration ();
        boolean lax = false;

        // For wildcard matches, skip leaves the subtree unchecked; lax with no declaration goes on
        // leniently; strict with no declaration is an error, and the subtree is not visited.
        if (packet.isMatchedByAny ()) {
          int processContents = packet.getProcessContents ();
          // skip
          if (processContents == Any.SKIP)
            continue;

          // A wildcard match may carry no declaration from the content type, so a global
          // declaration is tried by name.
          if (decl == null)
            decl = retrieveElementDecl (name);

          // lax
          if (processContents == Any.LAX) {
            if (decl == null)
              lax = true;
          }
          else if (decl == null) {
            _workspace.addError (
              locationPath + "/" + node.getLocalNameWm ().toString (),
              name.getNCName (),
              "NV-003",
              new LocalizedMessage (
                ValidationMessageBundle.class,
                ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL,
                null));
            continue;
          }
        }
        else {
          // A missing declaration is accepted under lax handling, or for an unqualified name when
          // nothing is nominated, which is the same rule used for the root.
          if (sloppyValidation || decl != null || (!_nominated && name.getNamespace () == null))
            ;
          else {
            _workspace.addError (
              locationPath + "/" + node.getLocalNameWm ().toString (),
              name.getNCName (),
              "NV-003",
              new LocalizedMessage (
                ValidationMessageBundle.class,
                ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL,
                null));
          }
          // Laxness passes down: an undeclared child of a lax node is itself handled laxly.
          if (sloppyValidation && decl == null)
            lax = true;
        }

        // The child's path adds this node's local name; a child of item whose path is /order is
        // checked with the path /order/item.
        validate (
          eii,
          decl,
          locationPath + "/" + node.getLocalNameWm ().toString (),
          lax);
      }
    }
  }





  private static final int
    DO_NOTHING                    = 1,
    FROM_NOMINATED_SCHEMA         = 2,
    FROM_RESOLVED_SCHEMA          = 3
    ;
  /**
   * Finds a global declaration by the local part of name. The table picks the source from three
   * facts: whether the name has a namespace, whether schemas were nominated, and whether the
   * registry knows that namespace.
   */
  private WmElement retrieveElementDecl (QName name) {
    String URI = name.getNamespace ();
    NSName[] names = null;
    // index bits: namespace present (4), nominated schemas (2), namespace resolved (1)
    int index = URI != null ? 4 : 0;
    index += _nominated ? 2 : 0;

    if (URI != null) {
      names = SchemaRegistry.resolve (URI);
      index += (names == null || names.length == 0) ? 0 : 1;
    }

    // Example: a qualified name whose namespace resolves, with nothing nominated, gives 4+0+1=5
    // and searches the resolved schemas. An unqualified name with nominated schemas gives 2. A
    // qualified name with an unknown namespace gives 4 or 6 and returns null.
    switch (_retrieveFrom[index]) {
      case FROM_NOMINATED_SCHEMA : {
        // The first nominated schema that declares the local name wins.
        for (int i = 0; i < _schemas.length; i++)
          if (_schemas[i].containsElement (name.getNCName()))
            return _schemas[i].getElement (name.getNCName());
        return null;
      }
      case FROM_RESOLVED_SCHEMA : {
        for (int i = 0; i < names.length; i++) {
          // Names that lead to no node, or to a node that is not a schema, are skipped; the first
          // schema that declares the local name wins.
          NSNode node = _ns.getNode (names[i]);
          if (node != null && node.getNodeTypeObj ().equals (NSSchema.TYPE)) {
            Schema schema = (Schema)node;
            if (schema.containsElement (name.getNCName()))
              return schema.getElement (name.getNCName ());
          }
        }
        return null;
      }
    }

    return null;
  }

  private static final int[] _retrieveFrom = {
    DO_NOTHING,
    DO_NOTHING,
    FROM_NOMINATED_SCHEMA,
    FROM_NOMINATED_SCHEMA,
    DO_NOTHING,
    FROM_RESOLVED_SCHEMA,
    DO_NOTHING,
    FROM_RESOLVED_SCHEMA
  };





  /**
   * Matches a child against a content type, first by its own name and then by substitution: the
   * child's global declaration is used if the content type declares one of the names it can
   * substitute for.
   */
  private WmElement retrieveElementDecl (final QNamePacket packet, final ComplexType nominatedCt) {
    QName name = packet.getQName ();

    WmElement d = nominatedCt.getElement (name);
    if (d != null)
      return d;

    d = retrieveElementDecl (name);
    if (d == null)
      return null;

    // Without a substitution set, the child is neither declared locally nor a substitute, so it
    // does not match.
    HashSet ss = d.getSubstitutableFor ();
    if (ss == null)
      return null;

    WmElement equiv = null;
    QName s = null;
    Iterator iter = ss.iterator ();
    // Set iteration order decides which head is chosen when the content type declares several.
    while (iter.hasNext ()) {
      s = (QName) iter.next ();
      equiv = nominatedCt.getElement (s);
      if (equiv != null)
        break;
    }

    if (equiv == null)
      return null;
    // the packet is matched under the name of the substitution group head
    packet.setQName (s);

    // Example: a content type that declares shape, and a child circle whose global declaration can
    // substitute for shape, renames the packet to shape and returns circle's declaration.
    return d;
  }





  /**
   * Picks the complex type that governs nd's content. Without xsi:type it is the declared type;
   * with xsi:type it is a type reference built from that value. null means no complex type
   * applies.
   */
  ComplexType retrieveComplexType (final WmElement d, final ElementNodeBase nd) {
    final String typeRef = Util.retrieveXSIType (nd);

    TypeDef ctd = (TypeDef) d.getType ();
    ComplexType ct = ctd != null && ctd.getType () == ContentType.COMPLEX
      ? (ComplexType) ctd
      : null;

    // Without xsi:type, a simple declared type yields null, so the content is not checked as a
    // complex type.
    if (typeRef == null)
      return ct;

    // With xsi:type present, a declaration without a type or with a non-proxy type yields null.
    if (ctd == null || !ctd.isProxy ())
      return null;

    QName name = null;
    try {
      // The prefixed xsi:type value is resolved against nd's namespace declarations; a value that
      // cannot be resolved gives null.
      name = QName.computeQName (typeRef, nd);
    }
    catch (Exception ex) {
      return null;
    }

    ct = WmComplexType.create (name);
    ct.setOwner (d.getOwner ());
    // A named type that does not exist gives null.
    if (!((WmComplexTypeRef)ct).targetExists ())
      return null;

    return ct;
  }





  public void setAcceptNil (boolean b) {
  }

  /**
   * Nil values are always accepted; setAcceptNil changes nothing.
   */
  public boolean getAcceptNil () {
    return true;
  }

}
