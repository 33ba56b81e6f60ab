package com.solrator.toolkit.roaming;

import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.asn1.ASN1;
import iaik.asn1.BMPString;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.cipher.CAST128ParameterSpec;
import iaik.security.cipher.SecretKey;
import iaik.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class RoamingFileRetriever{
    private RoamingConfiguration configuration;
    
    private String userId;
    
    private EntrustFiles files;
    private EncryptedConnection connection;
    private ResultEnvelope pakeResponse;
    private byte[] encryptedProfile;
    private byte[] encInfo;
    private SecretKey profileKey;
    private AlgorithmID profileAlgorithm;
    private SharedSecretDeriver pakeExchange;
    
    public RoamingFileRetriever(String roamingId, RoamingConfiguration configuration){
        this.userId=roamingId;
        this.configuration = configuration;        
    }
    
    public EntrustFiles retrieveFiles(SecureStringBuffer password) throws RoamingException, UserBadPasswordException{
        
        try {
            login(password);
        }catch (BadPaddingException ex) {
            throw new UserBadPasswordException("Could not retrieve roaming profile, most likely due to an incorrect password");   
        }catch(IOException ex){
            throw new RoamingException("Error communicating with Roaming Server", ex);
        }finally{
            if(connection != null){
                connection.close();   
            }
            if (pakeExchange != null){
                pakeExchange.reset();
                pakeExchange = null;
            }
        } 
        
        if (files == null){
            files = new EntrustFiles();
        }else{
            EntrustFiles serverFiles = files;
            files = new EntrustFiles();
            ObjectID[] fileNames = new ObjectID[] { EntrustFileContentType.entrustRoamingCAPAB,
                                                    EntrustFileContentType.entrustRoamingPAB,
                                                    EntrustFileContentType.entrustRoamingRecipList,
                                                    EntrustFileContentType.entrustRoamingSLA,
                                                    EntrustFileContentType.entrustRoamingEOP };
            for (int i = 0; i < fileNames.length; i++){
                try{
                    OCTET_STRING file = serverFiles.getFile(fileNames[i]);
                    if (file != null){
                        byte[] fileBytes = decryptFile(file.getWholeValue());
                        files.addFile(new EntrustFileDesc(fileNames[i], EntrustFileOperation.REPLACE, new OCTET_STRING(reencodeLatin1(fileBytes))));
                    }
                }catch(Exception ex){
                    //ignore
                }
            }
        }
       
        profileKey.destroyCriticalData();
        profileKey = null;
        try{
            encryptedProfile = reencodeLatin1(encryptedProfile);
            files.addFile(new EntrustFileDesc(EntrustFileContentType.entrustRoamingProfile, EntrustFileOperation.REPLACE, new OCTET_STRING(encryptedProfile)));
        }catch(CodingException ex){
            //ignore
        }

        return files;
    }
    
    private void login(SecureStringBuffer password) throws BadPaddingException, IOException, RoamingException, UserBadPasswordException{
        
        if (!configuration.getFilesFromServer()){
            JNDIDirectory directory = configuration.getDirectory();
            try {
                loadDirectoryAttributes(directory);
            }finally{
                try { 
                    directory.close(); 
                }catch (NamingException war) {} 
            }               
        }
        
        Socket socket = null;
        try {
            socket = new Socket(configuration.getRoamingServerIP(), configuration.getRoamingServerPort());
            socket.setSoTimeout(60000);
            connection = new EncryptedConnection(socket);
        }catch(IOException ex){
            throw new RoamingException("Failed to connect to the Roaming Server.", ex);
        }
        
        pakeExchange = new SharedSecretDeriver();
        sendLoginRequest(password);
        RoamingResponse reply = connection.readMessage();

        // message type 4 carries a failure result instead of the PAKE reply
        if (reply.getHeader().getMessageType() == 4) {
            ResultEnvelope failureResponse;
            try{
                failureResponse = new ResultEnvelope(reply.getBody());
            }catch(CodingException ex){
                throw new RoamingException("Failed decoding PAKE response.", ex);
            }
            RoamResult pakeResult = failureResponse.getResult();
            
            if (pakeResult.getResultCode() == 6){
                 throw new RoamingException("The Roaming Server refused to allow the login because there have been too many failed login attempts");
            } 
            else if (pakeResult.getErrorCode().equalsIgnoreCase("-1652") || pakeResult.getErrorCode().equalsIgnoreCase("-10176")){
                throw new RoamingException("The Roaming Server could not find roaming information for the roaming user id " + userId);
            }else{
                throw new RoamingException("Roaming Server could not complete the login: " + 
                                            pakeResult.getResultMessage() + ", status code = " +
                                            pakeResult.getResultCode() + " error code = " + 
                                            pakeResult.getErrorCode());
            }
        } else if (reply.getHeader().getMessageType() != 2){
            throw new RoamingException("Invalid response received from Roaming Server. Expected message type 2, but received " + reply.getHeader().getMessageType());
        }

        
        try{
            pakeExchange.deriveSharedKey(reply.getBody(), configuration.getKeySize());
        }catch(Exception ex){
             throw new RoamingException("Failed PAKE update. " + ex.getMessage());
        }
        
        SecretKey secretKey = pakeExchange.createSecretKey(configuration.getKeyType());
        try{
            Cipher cipher = configuration.getKeyAlgorithm().getCipherInstance();
            connection.configure(cipher, secretKey, configuration.getKeyAlgorithm().getAlgorithmParameters());
        }catch(NoSuchAlgorithmException ex){
            throw new RoamingException("Could not communicate with Roaming Server", ex);
        }

        RoamingResponse encReply;
         try{
            encReply = connection.receive(1, 4);
        }catch(RoamingException ex){
            if ((ex.getCause() instanceof BadPaddingException) || (ex.getCause() instanceof IllegalBlockSizeException)){
                throw new UserBadPasswordException("Could not retrieve files from Roaming Server due to a bad password");
            }else{
                throw ex;
            }
        }
        
        byte[] profileKeyAbridged;
        byte[] encProfile;
        try{
            profileKeyAbridged = unwrapResponse(encReply.getBody());
            if(configuration.getFilesFromServer()){
                files = new EntrustFiles();
                files.decode(pakeResponse.getSeal());
                encProfile = files.getFile(EntrustFileContentType.entrustRoamingProfile).getWholeValue();
            }else {
                encProfile = encryptedProfile;
            }

            deriveProfileKey(profileKeyAbridged);
            encryptedProfile = decryptFile(encProfile);
            
        }catch(CodingException ex){
            throw new RoamingException("Failed decrypting profile.", ex);
        } 
        
        try{
            sendLoginConfirmation();
        }catch(IOException ex){
            throw new RoamingException("Failed sending login confirmation.", ex);
        }

    }
    
    private void sendLoginConfirmation() throws IOException, RoamingException{
        byte[] confirmation;
        int msgVersion = connection.getState();
        if (msgVersion == 0 ){
            confirmation = userId.getBytes();
        }else if (msgVersion == 1){
            confirmation = DerCoder.encode(new BMPString(userId));
        }else{
            OCTET_STRING checksum = pakeResponse.getChecksum();
            if (checksum == null){
                confirmation = new byte[0];
            }else{
                confirmation = checksum.getWholeValue();
            }
        }
        connection.send(MessageHeader.OPERATION_LOGIN, 3, confirmation);
    }

    private byte[] unwrapResponse(byte[] replyBody) throws RoamingException, IOException, CodingException{
        pakeResponse = new ResultEnvelope(replyBody);
        RoamResult pakeResult = pakeResponse.getResult();
        if (pakeResult.getResultCode() != 0){
            throw new RoamingException(pakeResult.getResultMessage() + " error code " + pakeResult.getErrorCode());
        }
        return pakeResponse.getToken().getWholeValue();
    }
    
    private void deriveProfileKey(byte[] keyInfo) throws RoamingException, CodingException{
        SEQUENCE encKeyInfo = (SEQUENCE)DerCoder.decode(keyInfo);
        AlgorithmID keyAlg = new AlgorithmID(encKeyInfo.getComponentAt(0));
        OCTET_STRING encryptedKey = (OCTET_STRING)encKeyInfo.getComponentAt(1);
        OCTET_STRING wrapKey = (OCTET_STRING)encKeyInfo.getComponentAt(2);
        AlgorithmID wrapKeyAlg = new AlgorithmID(encKeyInfo.getComponentAt(3));
        
        if (!wrapKeyAlg.getAlgorithm().getID().equals("1.2.840.113533.7.66.11")){
            throw new RoamingException("Invalid wrapKeyAlg: " + wrapKeyAlg.toString() + " " + wrapKeyAlg.getAlgorithm().getID() + ". CAST5MAC expected");
        }
        
        INTEGER keyBits = (INTEGER)((SEQUENCE)wrapKeyAlg.getParameter()).getComponentAt(1);
        byte[] profileDecryptionKey;
        try {
            profileDecryptionKey = wrapKey.getWholeValue();
        }catch (IllegalStateException ex) {
            throw new RoamingException("Could not decode profile decryption key", ex);
        }
        
        byte[] keyBytes;
        ExtendedHasher hash = new ExtendedHasher();
        hash.setInput(profileDecryptionKey);
        keyBytes = hash.getOutput(((BigInteger)keyBits.getValue()).intValue() / 8, 2000);
        
        SecretKey secretKey = new SecretKey(keyBytes, "CAST5");
        
        byte[] iv;
        iv = hash.getOutput(8, 2000);
        
        CAST128ParameterSpec ivParam = new CAST128ParameterSpec(128, iv);
        byte[] encSignKey;
        try{
            Cipher cipher = Cipher.getInstance("CAST5/CBC/PKCS5Padding", "Entrust");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParam);    
            encSignKey = cipher.doFinal(encryptedKey.getWholeValue());
        }catch(Exception ex){
            throw new RoamingException("Could not decode profile decryption key", ex);
        }
        
        profileKey = new SecretKey(encSignKey, keyAlg.getName());
        profileAlgorithm = keyAlg;		
    }
    
    private byte[] decryptFile(byte[] encFile) throws BadPaddingException, RoamingException{
        byte[] decFile; 
        try{
            Cipher cipher = profileAlgorithm.getCipherInstance();
            cipher.init(Cipher.DECRYPT_MODE, profileKey, profileAlgorithm.getAlgorithmParameters());
            decFile = cipher.doFinal(encFile);
        }catch(BadPaddingException ex){
             throw ex;
        }catch(Exception ex){
            throw new RoamingException("Could not decrypt roaming file", ex);
        }
        return decFile;
    }
    
    private void sendLoginRequest(SecureStringBuffer password) throws RoamingException, IOException{
        SEQUENCE loginAuthInfo = new SEQUENCE();
        ByteArray pakeData = exchangePassword(password);
        loginAuthInfo.addComponent(configuration.getKeyAlgorithm().toASN1Object());
        ChoiceOfUserInfo userInfo = new ChoiceOfUserInfo();
                
        try{
            if (!configuration.getFilesFromServer()){
                userInfo.decode(new OCTET_STRING(encInfo));
            }else{
                userInfo.decode(new BMPString(userId));
            }
        }catch(CodingException ex){
            throw new RoamingException("Failed creating roaming login request.", ex);
        }
        loginAuthInfo.addComponent(userInfo.toASN1Object());
        
        loginAuthInfo.addComponent(new OCTET_STRING(pakeData.getArray()));
        
        if(!configuration.getFilesFromServer()){
            loginAuthInfo.addComponent(new SET());
        }else{
            SET set = new SET();
            set.addComponent(EntrustFileContentType.entrustRoamingCAPAB);
            set.addComponent(EntrustFileContentType.entrustRoamingEOP);
            set.addComponent(EntrustFileContentType.entrustRoamingPAB);
            set.addComponent(EntrustFileContentType.entrustRoamingProfile);
            set.addComponent(EntrustFileContentType.entrustRoamingRecipList);
            set.addComponent(EntrustFileContentType.entrustRoamingSLA);
            loginAuthInfo.addComponent(set);
        }
        ASN1 loginRequest;
        try{
            loginRequest = new ASN1(loginAuthInfo);
        }catch(CodingException ex){
            throw new RoamingException("Failed encoding loginAuthInfo. " + ex.getMessage());
        }
        byte[] loginBytes = loginRequest.toByteArray();
        this.connection.send(MessageHeader.OPERATION_LOGIN, 3, loginBytes);
        
    }
    
    private ByteArray exchangePassword(SecureStringBuffer password) throws RoamingException{
        ByteArray credentials = SharedSecretDeriver.hashCredentials(userId, password);
        try {
            return pakeExchange.generatePublicValue(credentials);
        }finally {
            credentials.wipe();
        }
    }
    
    private void loadDirectoryAttributes(JNDIDirectory directory) throws RoamingException {
        
        if ((directory == null) || (!directory.isAvailable())){
            throw new RoamingException("Could not connect to the Directory");
        }
        
        String entryName = null;
        try{
            NamingEnumeration names = directory.Search(configuration.getRoamSearchBase(), configuration.getRoamingIDField() + "=" + escapeFilterValue(userId));
            if (names != null && names.hasMore()) {
                 entryName = ((Context)((SearchResult)names.next()).getObject()).getNameInNamespace();
            }
            if (entryName == null || entryName.length() == 0){
                throw new RoamingException("No Directory entry found for user with Roaming ID " + userId);
            }
            if (names.hasMore()){
                throw new RoamingException("Multiple entries found for user Roaming ID " + userId);
            }
        }catch(NamingException ex){
            throw new RoamingException("Failed to find Directory entry for user Roaming ID " + userId, ex);
        }

        byte[][] attributeValues;
        
        try{
            attributeValues = directory.getAttr(entryName, "entrustRoamFileEncInfo");
        }catch(NamingException ex){
            throw new RoamingException("Error in searching for attribute entrustRoamFileEncInfo.", ex);
        }
        if((attributeValues == null) || (attributeValues.length != 1)){
            throw new RoamingException("Failed to find attribute: entrustRoamFileEncInfo");
        }
        encInfo = attributeValues[0];
        

        try{
            attributeValues = directory.getAttr(entryName, "entrustRoamingProfile");
        }catch(NamingException ex){
            throw new RoamingException("Error in searching for attribute entrustRoamingProfile", ex);
        }
        if ((attributeValues == null) || (attributeValues.length != 1)){
            throw new RoamingException("Error in searching for attribute entrustRoamingProfile: Attribute contains no values or more than 1 value");
        }
        encryptedProfile = attributeValues[0];
        return ;
    }
    
    // escapes LDAP filter special characters so the roaming id is matched literally
    private static String escapeFilterValue(String value){
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++){
            char ch = value.charAt(i);
            switch (ch){
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\u0000': escaped.append("\\00"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }
    
    private static byte[] reencodeLatin1(byte[] data) throws RoamingException{
        byte[] newData;
        try{
            newData = new String(data, Util.ISO8859_1).getBytes();
        }catch(UnsupportedEncodingException ex){
            throw new RoamingException("Failed to convert ISO8859-1 encoded bytes to bytes in default encoding.", ex);
        }
        return newData;
    }


}
