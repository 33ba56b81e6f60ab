// Stand-in for the test tool's host type com.obvelor.lisa.resources.ResourceLoader: loads the host's images.
package com.obvelor.lisa.resources;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceLoader {

    private static final String IMAGES = "com/obvelor/lisa/resources/images/";

    /** The image of that name from the class path, or null when there is none (a label then shows no icon). */
    public static Icon loadIcon(String name) {
        URL url = ResourceLoader.class.getClassLoader().getResource(IMAGES + name);
        return url != null ? new ImageIcon(url) : null;
    }
}
