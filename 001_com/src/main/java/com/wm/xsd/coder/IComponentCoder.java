package com.wm.xsd.coder;

/**
 * Writes the start and end tags of one kind of component.
 */
public interface IComponentCoder
{
    /**
     * The end tags are asked for only when the start tags are not an empty tag.
     */
    ITags createStartTags(Object component, IContext context);

    ITags createEndTags(Object component, IContext context);
}
