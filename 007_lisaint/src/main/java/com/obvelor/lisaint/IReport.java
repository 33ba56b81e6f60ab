package com.obvelor.lisaint;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A piece of the integration report that can write itself as XML and be rebuilt from it. Classes
 * read back through LisaCollector.readIntoList also need a public no-arg constructor.
 */
public interface IReport {

    /** Fills this object from the element that writeXML wrote. */
    void readXML(Element element);

    /** Writes this object as XML. */
    void writeXML(PrintWriter pw);
}
