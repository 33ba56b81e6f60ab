package com.wm.xsd.mapper;

import com.wm.util.LocalizedException;
import com.wm.util.QName;
import com.wm.util.QNameComposer;

/**
 * XSDMapper's internal data structure; maps query specified field's names.
 */
class Field_QName_Tag implements MapperConstants {

    private boolean   _isRpc = false;
    private boolean   _isStarBody = false;
    private boolean   _isAttribute = false;
    private boolean   _isElement = true;
    private QName  _qNameTag;

    private Field_QName_Tag() {

    }


    /**
     *
     * @param  isRpc         flag to show that the node is for the RPC; if it is RPC, ignore the others
     * @param  tag           the name to use as specified for this field
     *
     * @param  namespaceName namespace name to resolve the qualified name for tag
     *
     */
    Field_QName_Tag(boolean isRpc, String tag, String namespaceName)
    throws XSDMapperException {

        // In RPC mode the tag is taken literally: no star-body or attribute-prefix handling, and
        // the node stays an element.
        if (isRpc) {
            _isRpc = true;
        }
        else {
            // The star-body marker is neither element nor attribute and gets no QName.
            if (tag.equals(STARBODY)) {
                _isStarBody  = true;
                _isElement   = false;
            }
            else {
                if (tag.startsWith(ATTRIBUTE_PREFIX)) {
                    // Drops the one-character ATTRIBUTE_PREFIX, so "@id" becomes "id".
                    tag = tag.substring(1);
                    _isAttribute = true;
                    _isElement   = false;
                }
            }
        }

        // The composition failure's localized message is rethrown as an XSDMapperException.
        if (!_isStarBody) {
            try {
                _qNameTag = QNameComposer.compose(tag, namespaceName, isRpc);
            }
            catch (LocalizedException e) {
                throw new XSDMapperException(e.getLocalizedMessage());
            }
        }

    }

    boolean isStarBody() {
        return _isStarBody;
    }

    boolean isAttrubute() {
        return _isAttribute;
    }

    boolean isElement() {
        return _isElement;
    }

    QName getQNameTag() {
        return _qNameTag;
    }

}
