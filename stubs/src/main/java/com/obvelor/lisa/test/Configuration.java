// Stand-in for the test tool's host type com.obvelor.lisa.test.Configuration: a named set of test properties, optionally kept in a file.
package com.obvelor.lisa.test;

import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class Configuration {

    private final String name;
    private final File file;
    private ParameterList props;

    /** A configuration held in memory only. */
    public Configuration(String name, ParameterList props) {
        this.name = name;
        this.file = null;
        this.props = props;
    }

    /** An external configuration, read from and saved to a properties file. */
    public Configuration(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public boolean isExternal() {
        return file != null;
    }

    /**
     * The configuration's own property list (changes to it change the configuration); an external
     * one is read from its file the first time.
     *
     * @param state the launch state of the test asking
     */
    public synchronized ParameterList getProps(Map<String, Object> state) throws TestDefException {
        if (props == null) {
            props = new ParameterList();
            if (file.isFile()) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    p.load(in);
                } catch (IOException e) {
                    throw new TestDefException("Cannot read configuration " + file, e);
                }
                for (String key : p.stringPropertyNames()) {
                    props.addParameter(new Parameter(key, p.getProperty(key)));
                }
            }
        }
        return props;
    }

    /** Writes the properties back to the configuration's file. */
    public synchronized void saveExternalConfig() throws FileNotFoundException {
        Properties p = new Properties();
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                Parameter param = props.get(i);
                p.setProperty(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, name);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write configuration " + file, e);
        }
    }
}
