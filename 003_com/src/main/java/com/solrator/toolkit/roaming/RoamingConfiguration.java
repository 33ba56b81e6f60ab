/*
 * Reads the roaming settings from one section of an ini file, once, inside the constructor, and
 * keeps them in fields that the getters expose. The settings cover the profile server address and
 * ports, the directories and search settings, and the cipher used for files. Parsing stops with a
 * RoamingException if the port suffix is not numeric, the directory entries cannot be parsed, the
 * search base is empty, or the key type is not recognised.
 */
package com.solrator.toolkit.roaming;

import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.x509.directory.JNDIDirectory;
import com.solrator.toolkit.x509.directory.MultipleDirectories;

import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.FileNotFoundException;
import java.text.ParseException;

public class RoamingConfiguration{
  
    private boolean filesFromServer;
    private String serverIP;
    private int serverPort;
    private int sslPort;
    private String profileServerDN;
    private String keyType;
    private int keySize;
    private AlgorithmID keyAlgorithm;
    private int fileEncKeyType;
    /**
     * Built from the same ini file; getDirectory casts the directory it returns to JNDIDirectory.
     */
    private MultipleDirectories directories;
    private String searchBase;
    private String roamingIDField;
   
    public RoamingConfiguration(String iniFilename) throws RoamingException, FileNotFoundException{
        parseIniFile(iniFilename);
    }
    
    private void parseIniFile(String iniFilename) throws RoamingException, FileNotFoundException {
        IniFile ini = new IniFile(iniFilename);
        String iniSection = "Entrust Settings";
       
        serverIP = ini.getString(iniSection, "ProfileServer");
        // The port follows a '+' in the ProfileServer value. For example, "host+700" gives
        // serverIP "host" and serverPort 700, while "host+abc" throws.
        int colonIndex = serverIP.indexOf('+');
        if (colonIndex >= 0)
        {
            try{
                this.serverPort = Integer.parseInt(serverIP.substring(colonIndex + 1));
            }
            catch(NumberFormatException ex){
                throw new RoamingException("Could not parse ProfileServer entry from ini file");
            }
            this.serverIP = serverIP.substring(0, colonIndex);
        }else{
            // Without a '+', the whole value is the host and the port falls back to 640.
            this.serverPort = 640;
        }
        
        this.sslPort = ini.getInt(iniSection, "RoamingSSLPort");
        // A RoamingSSLPort of 0 reuses the plain server port, so a file with only "host+700" gives
        // sslPort 700.
        if (this.sslPort == 0){
            this.sslPort = this.serverPort;
        }
        try{
            directories = new MultipleDirectories(ini);
        }catch(ParseException ex){
            throw new RoamingException("Could not parse Directory information from entrust.ini file", ex);
        }
        
        roamingIDField = ini.getString(iniSection, "RoamingIDField", "userid");
        searchBase = ini.getString(iniSection, "RoamSearchBase");
        // The search base is required because the directory lookup for the user runs under it.
        if (searchBase.length() == 0){
            throw new RoamingException("No RoamSearchBase entry in the ini file");
        }
        profileServerDN = ini.getString(iniSection, "ProfileServerDN");
        
        // Any nonzero value turns on filesFromServer. Zero leaves the field at its default of
        // false.
        if (ini.getInt(iniSection, "RoamGetFilesFromServer") != 0){
            filesFromServer = true;
        }
       
        keyType = ini.getString(iniSection, "ProfileServerKeyType", "CAST-128");
        // The match is exact and case-sensitive, so "cast-128" falls through to the exception.
        // Each branch clones the shared AlgorithmID constant, so setParameter never changes the
        // library's instance.
        if (keyType.compareTo("CAST-128") == 0)
        {
            fileEncKeyType = 1;
            keyAlgorithm = (AlgorithmID)AlgorithmID.cast5_CBC.clone();
            keySize = 128;
            // CAST parameters are a SEQUENCE holding the key length in bits, which here is 128.
            SEQUENCE params = new SEQUENCE();
            params.addComponent(new INTEGER(keySize));
            keyAlgorithm.setParameter(params);
        }
        else if (keyType.compareTo("Triple DES") == 0)
        {
            fileEncKeyType = 2;
            keyAlgorithm = (AlgorithmID)AlgorithmID.des_EDE3_CBC.clone();
            keySize = 192;
            // Triple DES and IDEA instead take an 8-byte OCTET_STRING as their CBC IV parameter.
            byte[] iv = new byte[8];
            keyAlgorithm.setParameter(new OCTET_STRING(iv));
        }
        else if (keyType.compareTo("IDEA") == 0)
        {
            fileEncKeyType = 3;
            keyAlgorithm = (AlgorithmID)AlgorithmID.idea_CBC.clone();
            keySize = 128;
            byte[] iv = new byte[8];
            keyAlgorithm.setParameter(new OCTET_STRING(iv));
        } else{
            throw new RoamingException("Invalid ProfileServerKeyType in ini file");
        }
        
    }
    
    JNDIDirectory getDirectory(){
        return (JNDIDirectory) directories.getDirectory();
    }
    
    public String getKeyType(){
        return keyType;
    }
    
    int getKeySize(){
        return keySize;
    }
    
    /** The key the roaming server encrypts the user's files with: 1 CAST-128, 2 triple DES, 3 IDEA. */
    int getFileEncKeyType(){
        return fileEncKeyType;
    }

    AlgorithmID getKeyAlgorithm(){
        return keyAlgorithm;
    }
    
    public String getProfileServerDN(){
        return profileServerDN;
    }
    
    public boolean getFilesFromServer(){
        return filesFromServer;
    }
    
    public String getRoamingIDField(){
        return roamingIDField;
    }
    
    public String getRoamingServerIP(){
        return serverIP;
    }
    
    public int getRoamingServerPort(){
        return serverPort;
    }
    
    public int getRoamingSSLPort(){
        return sslPort;
    }

    public String getRoamSearchBase() {
        return searchBase;
    }
    

}
