/*
 * Copies the rows of an SQLite database shipped as a classpath resource from one table to another,
 * encrypting or decrypting every field with Triple DES and storing ciphertext as MIME Base64 text.
 * EncryptedCorpus reads essay_corpus and fills essay_corpus_enc; DecryptedCorpus reads
 * essay_corpus_enc and fills essay_corpus_dec; main runs only the decrypting copy. Both copies
 * share the static connection and insert statement. Encrypted and Decrypted share one cipher whose
 * mode is set by the last init call: the constructor sets encryption, and Decrypted switches it to
 * decryption.
 */
package com.cylatra.tm.enex.pt;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import java.util.Base64;

public class EssayTool {
	/**
	 * Static, so each copy method replaces the connection and statement set by any earlier one;
	 * each method closes its connection at the end.
	 */
	private static Connection connection;
	private static PreparedStatement updateCorpusToSQLite;
	
	private final static String CORPUS_TABLE_NAME = "essay_corpus";
	private final static String CORPUS_ENC_TABLE_NAME = "essay_corpus_enc";
	private final static String CORPUS_DEC_TABLE_NAME = "essay_corpus_dec";

	/**
	 * Column names read from the source table. The insert binds values by position, so target
	 * tables need their columns in the order term, topic, is_shortterm.
	 */
	private final static String CATEGORY_NAME = "topic";
	private final static String POWERTERM_NAME = "term";
	private final static String TYPE_NAME = "is_shortterm";
	
    /**
     * The MIME encoder breaks output into lines of at most 76 characters, and the MIME decoder
     * skips those line breaks, so values round-trip.
     */
    private Base64.Decoder base64decoder = Base64.getMimeDecoder();
    private Base64.Encoder base64encoder = Base64.getMimeEncoder();
    
    private Cipher cipher = null;
    private SecretKeyFactory keyFactory = null;
    private SecretKey key = null;
    
    /**
     * DESedeKeySpec takes the first 24 bytes of the UTF-8 key bytes and throws InvalidKeyException
     * if there are fewer. The bare transformation name leaves mode and padding to the provider's
     * defaults.
     */
    public EssayTool() throws Exception {
		this.keyFactory = SecretKeyFactory.getInstance("DESede");
    	DESedeKeySpec keySpec = new DESedeKeySpec("CHANGE_ME_DESEDE_KEY_PLACEHOLDER".getBytes("UTF8"));
    	this.key = keyFactory.generateSecret(keySpec);
    	this.cipher = Cipher.getInstance("DESede");
    	cipher.init(Cipher.ENCRYPT_MODE, key);
	}
    
    public static void main(String[] args) throws Exception{
    	EssayTool essayTool = new EssayTool();
    	essayTool.DecryptedCorpus();
    }

	private void EncryptedCorpus() throws Exception {
		
		// Loading the driver class registers it with DriverManager; the resource form of the URL
		// opens the database from the classpath.
		Class.forName("org.sqlite.JDBC");
		connection=DriverManager.getConnection("jdbc:sqlite::resource:" + getPath());
		System.out.println("Connect");
        // With autocommit off, inserts are committed every 1000 rows and once more after the loop.
        // For 2500 rows, commits happen at 1000, 2000 and at the end.
        connection.setAutoCommit(false);
        updateCorpusToSQLite=connection.prepareStatement("INSERT INTO "+CORPUS_ENC_TABLE_NAME+" VALUES(?,?,?)");
        Statement statement = connection.createStatement();
        String select = "select "+POWERTERM_NAME+","+CATEGORY_NAME+","+TYPE_NAME+" from "+CORPUS_TABLE_NAME;
        ResultSet rs = statement.executeQuery(select);
        System.out.println("Select");
        int count =0;
        while(rs.next()){
        	String powerTerm = rs.getString(POWERTERM_NAME);
        	String category =rs.getString(CATEGORY_NAME);
        	String type = rs.getString(TYPE_NAME);
        	
        	// Each field is encrypted on its own. A null column value makes getBytes throw
        	// NullPointerException and stops the copy after the batches already committed.
        	updateCorpusToSQLite.setString(1, Encrypted(powerTerm));
        	updateCorpusToSQLite.setString(2, Encrypted(category));
     	    updateCorpusToSQLite.setString(3, Encrypted(type));
     	    updateCorpusToSQLite.executeUpdate();
     	    count++;
     	    if (count>0 && count%1000==0){
        		connection.commit();
        		System.out.println("1000");
        	}
        }
        connection.commit();
        connection.close();
	}
	
	/**
	 * Same batching as EncryptedCorpus, but each field is Base64-decoded and decrypted before it
	 * is inserted.
	 */
	private void DecryptedCorpus() throws Exception {
		Class.forName("org.sqlite.JDBC");
		connection=DriverManager.getConnection("jdbc:sqlite::resource:" + getPath());
        connection.setAutoCommit(false);
        updateCorpusToSQLite=connection.prepareStatement("INSERT INTO "+CORPUS_DEC_TABLE_NAME+" VALUES(?,?,?)");
        Statement statement = connection.createStatement();
        String select = "select "+POWERTERM_NAME+","+CATEGORY_NAME+","+TYPE_NAME+" from "+CORPUS_ENC_TABLE_NAME;
        ResultSet rs = statement.executeQuery(select);
        int count =0;
        while(rs.next()){
        	String powerTerm = rs.getString(POWERTERM_NAME);
        	String category =rs.getString(CATEGORY_NAME);
        	String type = rs.getString(TYPE_NAME);
        	
        	updateCorpusToSQLite.setString(1, Decrypted(powerTerm));
        	updateCorpusToSQLite.setString(2, Decrypted(category));
     	    updateCorpusToSQLite.setString(3, Decrypted(type));
     	    updateCorpusToSQLite.executeUpdate();
     	    count++;
     	    if (count>0 && count%1000==0){
        		connection.commit();
        		System.out.println("1000");
        	}
        }
        connection.commit();
        connection.close();
	}
	
	
	protected String Encrypted(String plainText) throws Exception{
		byte[] cleartext = plainText.getBytes("UTF8");
		// doFinal processes the whole value in one call and resets the cipher for the next value
		// in the same mode.
		String encrypted = base64encoder.encodeToString(cipher.doFinal(cleartext));
		return encrypted;	
	}
	
	protected String Decrypted(String encryptedText) throws Exception{
		
		byte[] encrypedPwdBytes = base64decoder.decode(encryptedText);
		// Re-initialising on each call puts the shared cipher into decrypt mode, and it stays in
		// that mode afterwards.
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
	    String decrypted = new String(plainTextPwdBytes,"UTF-8");
		
	    return decrypted;
	}
	
	/**
	 * getResource returns null when the database is missing, and toString then throws
	 * NullPointerException.
	 */
	private String getPath(){
    	return getClass().getResource("/com/cylatra/tm/topic/obj/Essay.db").toString();
    }

	/**
	 * Round-trips the string 1 through its own key, cipher and coders, printing the ciphertext and
	 * then the recovered text.
	 */
	private void testEncryptAndDecrpt() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException{
		String plainTextPassword = "1";
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
	    DESedeKeySpec keySpec = new DESedeKeySpec("CHANGE_ME_DESEDE_KEY_PLACEHOLDER".getBytes("UTF8"));
	    SecretKey key = keyFactory.generateSecret(keySpec);
	    	
	    Base64.Encoder base64encoder = Base64.getMimeEncoder();
	    Base64.Decoder base64decoder = Base64.getMimeDecoder();
	    
	    byte[] cleartext = plainTextPassword.getBytes("UTF8");      
	 
	    Cipher cipher = Cipher.getInstance("DESede"); 
	    cipher.init(Cipher.ENCRYPT_MODE, key);
	 
	    String encryptedPwd = base64encoder.encodeToString(cipher.doFinal(cleartext));  
	      
	    System.out.println(encryptedPwd);

	    //now to try to Decrypt the encryptedPwd variable value 
	    byte[] encrypedPwdBytes = base64decoder.decode(encryptedPwd);
	    
	    cipher.init(Cipher.DECRYPT_MODE, key);
	    byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
	    	
	    String str = new String(plainTextPwdBytes,"UTF-8");
		
		System.out.println(str);
	}
}
