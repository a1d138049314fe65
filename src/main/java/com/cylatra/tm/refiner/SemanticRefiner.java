/*
 * Extracts semantic entities from document text and writes one database row per entity by
 * rendering a FreeMarker SQL template. Initialize must run first. It calls Configuration, which
 * reads the field names and INI path from the config section, calls load for the database and
 * template settings, and opens the JDBC connection; Initialize then builds the NLP settings and
 * the extractor. Refine extracts from each configured field and, unless composers starts with
 * "Database", from the joined paragraphs, and hands each result to insertData. Terminate sets the
 * flag that turns later Refine calls into no-ops, then closes the statement and connection.
 */
package com.cylatra.tm.refiner;

import com.cylatra.tm.core.INIReader;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.EntityExtractor;
import com.cylatra.tm.enex.EntityNLPSetting;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import tornado.irms.dvl.doc.IDSDataCarrier;
import tornado.irms.dvl.doc.IDSDocument;
import tornado.irms.dvl.doc.IDocumentRefiner;
import tornado.irms.util.conf.IConfigSection;

@Deprecated
public class SemanticRefiner implements IDocumentRefiner
{
    private static final String ERROR_ARGUMENT                      = "There exists an invalid argument.";
    private static final String ERROR_DBConnection                  = "There exists an invalid argument in DB connection.";
    private static final String ERROR_SemanticRefinerSettinginTSDKINI="There exists an error of SemanticRefiner settings in TSDK'INI" ;
    private static final String ERROR_SemanticRefinerSettinginINI   ="There exists an error of SemanticRefiner settings in SemanticRefiner's INI" ;
    private static final String ERROR_NULL_DOCUMENT = "Document is null.";
    private static final String MESSAGE_TERMINATE   = "SemanticRefiner has terminated.";

    /**
     * Static and shared; Configuration fetches it again after applying a log4j properties file.
     */
    private static Logger LOGGER = Logger.getLogger("tornado");
    
    /**
     * Cleared by Initialize and set by Terminate; while true, Refine returns true without
     * extracting anything.
     */
    private boolean                  isTerminate;
    /**
     * Names from the comma-separated TextFields setting; each one is read from the document and
     * extracted separately, and the set drops duplicates.
     */
    private HashSet<String>          fields = new HashSet<String>();
    /**
     * Config keys under the database section whose values list the field names; this holds only
     * "TextFields".
     */
    private static final String[] extractedField={"TextFields"};

    private Driver          driver;
    private Connection      conn;
    /**
     * Used only for the optional t_before statement and closed in Terminate; inserts open their
     * own statements.
     */
    private Statement       stmt;
    /**
     * Kept as text and parsed by normalizeContent on each call; blank means no length limit.
     */
    private String          maxdoclength  ;
    /**
     * This and the following t_ fields are filled by load from the NLP_SemanticRefiner section of
     * the INI file.
     */
    String          t_driverName;

    String          t_sourceName;

    String          t_account;

    String          t_password;

    String          t_before;

    /**
     * FreeMarker template for one insert, rendered with dockey, entity, type, score,
     * index_Position and fieldName.
     */
    String          t_insertdata;

    String          t_extracttype;
    
    String          iniPath;
    /**
     * Read from <dbName>/Composers; when it starts with "Database", Refine skips the paragraph
     * content.
     */
    String          composers;
    INIReader       ir;
    
    LicenseReader         lic;
    EntityNLPSetting      us;
    EntityExtractor       entityExtractor;
    
    /**
     * Static, so a filtered list set by one instance's load is seen by every instance; it starts
     * as all SemanticType values.
     */
    public static SemanticType[] types=SemanticType.values();
    
    public boolean Initialize(IConfigSection iConfigSection, String dbName)
    {
        try
        {
        isTerminate = false;
        if ((iConfigSection == null) || (dbName == null) || (dbName.length() < 1))
        {
            LOGGER.error(ERROR_ARGUMENT);
            System.err.println(ERROR_ARGUMENT);
            return false;
        }

        // Example: "News" becomes "DB-News"; Configuration rejects names without this prefix.
        if (!dbName.startsWith("DB-"))
        {
            dbName = "DB-" + dbName;
        }
        // Configuration sets ir and stmt, which the steps below depend on.
        boolean isOK=Configuration( iConfigSection,  dbName) ;
        if(isOK==false) return false;      
                
        us = new EntityNLPSetting(ir.getConfig());
        // These fixed values replace whatever the INI config gave for keyword threshold and term
        // length.
        us.powerTerm_nlpsetting.keywordThres =3;
        us.powerTerm_nlpsetting.keepLongTerm = true;
        us.powerTerm_nlpsetting.max_keyword_len  =7;
        
        // The optional statement runs once on the shared statement; if it fails, the error is
        // logged and initialization goes on.
        if(this.t_before!=null&&!this.t_before.trim().equals(""))
        {
          try
          {
            this.stmt.execute(this.t_before);
          }
          catch (Exception e)
          {
            LOGGER.error(e.getMessage());
            System.err.println(e.getMessage());
          }
        }
        	
        	
        us.loadNLPTables();
        // The license path comes from NLP_TextMiner/RGFilePath in the same INI; a
        // LicenseReaderException makes Initialize return false.
        lic = new LicenseReader(ir.getValue("NLP_TextMiner", "RGFilePath"));
        entityExtractor=new EntityExtractor(us);
        entityExtractor.setLicenseReader(lic);
        // Uses types as load left them, which is either the INI subset or all values.
        entityExtractor.setType(types);
        
        return true;
        }
        catch(LicenseReaderException e)
        {
          LOGGER.error(e.getMessage());
          System.err.println(e.getMessage());
          return false;
        }
        catch(Exception e)
        {
          LOGGER.error(e.getMessage());
          System.err.println(e.getMessage());
          return false;
        }
        finally
        {
          LOGGER.info("Initialize");
        }
    }

    public boolean Refine(IDSDocument idsDocument)
    {
        try
        {
        if (idsDocument == null)
        {
            LOGGER.error(ERROR_NULL_DOCUMENT);
            System.err.println(ERROR_NULL_DOCUMENT);
            return false;
        }     
        // After Terminate the extractor is null, so this early return comes before any use of it,
        // and the caller still sees success.
        if (this.isTerminate)
        {
            LOGGER.warn(MESSAGE_TERMINATE);
            return true;
        }
        // A document that is not an IDSDataCarrier throws here; the RuntimeException handler logs
        // it and returns false.
        IDSDataCarrier dataCarrier=(IDSDataCarrier)idsDocument;
        if(this.fields.size()!=0)
        {
          for(String field:fields)
          {
          // Each field has its own try, so a failing field is printed and the loop goes on with
          // the rest.
          try
          {
              String content=dataCarrier.PropValue(field).toString();
              content=this.normalizeContent(content);
              Vector<SemanticEntity> v =entityExtractor.extract(content);
              this.insertData(idsDocument.DocumentKey(), v, field);  
          }
          catch(Exception e)
          {
              System.out.println(e.getMessage());
          }
          }
        }

        // database-composed documents carry no paragraph content
        if(!composers.startsWith("Database"))
        {
          // Paragraphs are joined with no separator, so truncation applies to the whole text; for
          // example, "ab" and "cd" give "abcd".
          String content_intra="";
          dataCarrier.ParaFirst();
          while (!dataCarrier.ParaIsDone()) 
          {
              content_intra+=dataCarrier.ParaCurrent();
              dataCarrier.ParaNext();
          }
          content_intra=this.normalizeContent(content_intra);
          Vector<SemanticEntity> v =entityExtractor.extract(content_intra);
          // These rows carry the field name "Content", while field rows carry the configured field
          // name.
          this.insertData(idsDocument.DocumentKey(), v, "Content");
        }
        
        return true;
        }
        catch(RuntimeException e)
        {
          LOGGER.error(e.getMessage(),e);
          return false;
        }
        catch(Exception e)
        {
          LOGGER.error(e.getMessage(),e);
          return false;
        }
        finally
        {
          // Runs on every exit path, and a null document logs a null key.
          LOGGER.info("Refine "+(idsDocument==null?null:idsDocument.DocumentKey()));
        }
    }

    public void Terminate()
    {
        System.out.println("Terminate");
        LOGGER.info("Terminate");
        isTerminate = true;
        us = null;
        entityExtractor = null;
        try
        {
            // The statement is closed before the connection that created it.
            stmt.close();
            conn.close();
        }
        catch (SQLException e)
        {
            LOGGER.warn(e.getMessage(),e);
        }
    }
    
    private void insertData(String documentKey,Vector<SemanticEntity> v,String field)
    {
      // One insert per entity, each in its own try, so a failed row is logged and the remaining
      // entities are still inserted.
      for(SemanticEntity s:v)
      {
        SimpleHash modelRoot = new SimpleHash();
        // String values are quote-escaped so they can sit inside SQL literals in the template;
        // score becomes text and index_Position is passed as is.
        modelRoot.put("dockey", escapeLiteral(documentKey));
        modelRoot.put("entity", escapeLiteral(s.content));
        modelRoot.put("type", escapeLiteral(s.type.toString()));
        modelRoot.put("score", String.valueOf(s.score));
        modelRoot.put("index_Position", s.index_Position);
        modelRoot.put("fieldName", escapeLiteral(field));
        try
        {
          this.executeSQLTemplate(conn, this.t_insertdata, modelRoot, false);
        }
        catch (Exception e)
        {
          System.err.println(e.getMessage());
          LOGGER.error(e.getMessage());
        }
      }
      // nothing extracted: store a placeholder row for the document
      if(v.size()==0)
      {
        // The placeholder fills entity, type, index_Position and fieldName with the same constant
        // marker and a score of "0", so the source field is not recorded.
        SimpleHash modelRoot = new SimpleHash();
        modelRoot.put("dockey", escapeLiteral(documentKey));
        modelRoot.put("entity", "無");
        modelRoot.put("type", "無");
        modelRoot.put("score", "0");
        modelRoot.put("index_Position", "無");
        modelRoot.put("fieldName", "無");
        try
        {
          this.executeSQLTemplate(conn, this.t_insertdata, modelRoot, false);
        }
        catch (Exception e)
        {
          System.err.println(e.getMessage());
          LOGGER.error(e.getMessage());
        }
      }
    }
    
    private boolean Configuration(IConfigSection rootSection, String dbName)
    {
    // Initialize already adds the prefix, so this check repeats it for direct callers.
    if ((rootSection == null) || (!dbName.startsWith("DB-")))
    {
        LOGGER.error(ERROR_ARGUMENT);
        System.err.println(ERROR_ARGUMENT);
        return false;
    }
        // When <dbName>/Service/LogProp names a file, log4j is reconfigured from it before
        // anything else is logged.
        String log4JoutputPropFile = rootSection.GetValue(dbName + "/Service/LogProp", "");
        if(log4JoutputPropFile!=null&&!log4JoutputPropFile.equals(""))
        {
        	PropertyConfigurator.configure(log4JoutputPropFile);
        	this.LOGGER=Logger.getLogger("tornado");
        	
        }
        
        
        for(String type:extractedField)
        {
          // Example: "Title, Body,," splits into "Title" and " Body"; trimming gives
          // {"Title","Body"}, and blank pieces are skipped.
          String[] temp= rootSection.GetValue(dbName + "/"+type, "").split(",");
          for(String fieldName:temp)
          {
            if(fieldName.trim().length()>0)
            this.fields.add(fieldName.trim());
          }
        }
        // An empty set is allowed; Refine then handles only the paragraph content.
        if(fields.size()==0)
        {
          this.LOGGER.info("No TextField Exists, Build Index for Content");
          System.out.println("No TextField Exists, Build Index for Content");
        }
        // A missing INI path stops configuration before any database work.
        iniPath=  rootSection.GetValue(dbName + "/SemanticRefinerINIPath", "");
        if(iniPath.equals(""))
        {
          LOGGER.error(ERROR_SemanticRefinerSettinginTSDKINI+" "+"Invalid Setting of SemanticRefinerINIPath");
          System.err.println(ERROR_SemanticRefinerSettinginTSDKINI+" "+"No TextField Exists");
          return false;
        }
        composers= rootSection.GetValue(dbName + "/Composers", "");
        // load must succeed first because it supplies the driver name, URL and credentials used
        // below.
        boolean isINIok=load(iniPath);
        if(isINIok==false) return false;
        try 
        {
        // The driver class is loaded and registered by its INI name; a single shared Statement is
        // kept for t_before.
        driver = (Driver) Class.forName(this.t_driverName).newInstance();
        
        DriverManager.registerDriver(driver);
        conn = DriverManager.getConnection(this.t_sourceName, this.t_account, this.t_password);
        stmt = conn.createStatement();
      } 
      catch (SQLException e) 
      {
        LOGGER.error(ERROR_DBConnection+" SQLException:"+e.getMessage());
        System.err.println(ERROR_DBConnection+"SQLException:"+e.getMessage());
        return false;
      } 
      catch (ClassNotFoundException e) 
      {
        LOGGER.error(ERROR_DBConnection+" ClassNotFoundException:"+e.getMessage());
        System.err.println(ERROR_DBConnection+"ClassNotFoundException:"+e.getMessage());
        return false;
      } 
      catch (InstantiationException e) {
        LOGGER.error(ERROR_DBConnection+" InstantiationException:"+e.getMessage());
        System.err.println(ERROR_DBConnection+"InstantiationException:"+e.getMessage());
        return false;
      } 
      catch (IllegalAccessException e) {
        LOGGER.error(ERROR_DBConnection+" IllegalAccessException:"+e.getMessage());
        System.err.println(ERROR_DBConnection+"IllegalAccessException:"+e.getMessage());
        return false;
      }
      return true;
   }
    
    private boolean load(String cfile)
    {
     try
    {
      // A failure while reading the INI file falls through to the outer catch, and load returns
      // false.
      ir = new INIReader(cfile);
      t_driverName=ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.DriverName");
      t_sourceName=ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.SourceName");
      t_account =ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.Account");
      t_password =ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.Password");
      t_before =ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.Before");
      t_insertdata =ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.Insert");
      t_extracttype =ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.Indexing.Type");
      maxdoclength =ir.getValue("NLP_SemanticRefiner", "SemanticRefiner.MaxDocLength");
      // Example: "person,LOCATION,Foo" keeps the matching enum constants, ignoring case, in enum
      // declaration order rather than INI order, and drops "Foo"; if nothing matches, types
      // becomes empty.
      if(t_extracttype!=null&&!t_extracttype.equals(""))
      {
    	  try
    	  {
	        String[] INItypes=(t_extracttype.split(","));
	        ArrayList<SemanticType> a= new ArrayList<SemanticType>();
	        for(SemanticType st:SemanticType.values())
	        {
	          for(String t:INItypes)
	          {
	        	  
	            if(st.toString().equalsIgnoreCase(t))
	            {
	              a.add(st);
	              break;
	            }
	          }
	        }
	        // Assigns the static field, so the change reaches all instances.
	        types=a.toArray(new SemanticType[0]);
    	  }
    	  catch(Exception e)
    	  {
    		  this.LOGGER.error(this.ERROR_SemanticRefinerSettinginINI+"\n"+"SemanticType error");
    		  System.err.println(this.ERROR_SemanticRefinerSettinginINI+"\n"+"SemanticType error");
    		  // If parsing fails, extraction falls back to every type.
    		  types=SemanticType.values();  
    	  }
      }
      
      return true;
    }
    catch(Exception e)
    {
      LOGGER.error(this.ERROR_SemanticRefinerSettinginINI);
      System.err.println(this.ERROR_SemanticRefinerSettinginINI);
    }
    return false;
    }

    private void executeSQLTemplate(Connection con,String sql,SimpleHash modelRoot,boolean verbose) throws IOException, SQLException, TemplateException
  {
		// A null or empty template renders nothing and executes no statement.
		if(sql!=null&&!sql.equals(""))
		{
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          // The template is parsed from the SQL text on every call, with no name or configuration.
          Template template=new Template(null, new StringReader(sql), null);
          template.process(modelRoot, pw);
          pw.flush();
          String s = sw.toString();
          if(verbose)
          System.out.println("\n[Prepare to update the Source] "
            +s+"\n");
          // Each update gets its own statement, separate from the shared stmt, and closes it
          // afterward; both callers pass verbose as false.
          Statement stmt = con.createStatement();
          stmt.executeUpdate(s);
          stmt.close();
        }
  }
    
    private static String escapeLiteral(String value)
    {
      // Doubles single quotes so the value stays inside a SQL '...' literal, for example O'Neil
      // becomes O''Neil; null passes through unchanged.
      return value == null ? null : value.replace("'", "''");
    }

    private String normalizeContent(String doc)
    {
      // Cuts text to the first maxdoclength characters. With a limit of 5, "abcdefg" becomes
      // "abcde", while "abc" and "abcde" come back unchanged.
      if(maxdoclength==null||maxdoclength.trim().equals(""))
      {
        return doc;
      }
      else
      {
        int len=doc.length();

        int maxlengh=Integer.valueOf(this.maxdoclength);
        if(len<maxlengh)
        {
          return doc;
        }
        else
        {
        return doc.substring(0, maxlengh);
      }
    }
    }
}
