package com.wm.xsd.component;

import java.util.Vector;

/**
 * Particles in order.
 */
public class XSSequence
{
    final Vector particles = new Vector();

    public void addParticle(XSElementParticle particle)
    {
	particles.addElement(particle);
    }

    public XSElementParticle[] getParticles()
    {
	// A new array in the order added.
	XSElementParticle[] p = new XSElementParticle[particles.size()];
	particles.copyInto(p);
	return p;
    }
}
