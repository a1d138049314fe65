package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;
import com.cylatra.tm.NLPSDKLicenseChecker;
import com.cylatra.tm.Switcher;
import com.cylatra.tm.license.LicenseReaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 离线索引包。此类期望在一条流水线(如hadoop)上将复杂的文档处理(发、不发、去重、入库等等）剥离出去，专心向索引包“喂”文档。同时，各个hadoop reducer任务可以同步
 * 向各独立数据库文件各自的DataFeeder中“喂”文档，待所有reducer处理完毕后再统一将各数据文件Merge入一个库。这样既可以使流水线
 * 的逻辑更为专一流畅，同时将各reducer的工作变得更高效(因为各reducer同时“喂”文档，当然比独自“喂”文档要快)。
 *
 * <p>
 * 数据库信息文件格式与范例见config.ini.
 * <p>
 * 使用范例:
 *
 * <blockquote><pre>
 *
 * DataFeeder datafeeder = new DataFeeder();
 * int licState = datafeeder.init(args[0]);
 * if (licState < 0) {
 *      System.err.println("Do not pass NLPSDK Success , licState =  "+licState);
 *       return;
 * } else if (licState > 0) {
 *      System.err.println("Pass NLPSDK Success, but:");
 *      if ((licState&1) != 0) {
 *            System.err.println("No enough priviliges to use  function of 'Similar Term' and 'Related Term', the return values of these functions are null");
 *      }                          
 * } 
 *
 *      datafeeder.feed(docId1,docText1);
 *	datafeeder.feed(docId2,docText2);
 *	.
 *	.
 *	datafeeder.feed(docIdN,docTextN);
 *      
 *      //attention: after docs are fed, please don't forget to commit the data and finish the work:
 *      datafeeder.close(); 
 *
 * </pre></blockquote>
 *  
 *
 * @see      DataQuery
 */
public class DataFeeder {

    private Initiator initiator;
    private Switcher switcher;
    private TaskDispatcher taskDispatcher;
    private DataReciver[] dfts;
    private boolean isInited;
    private boolean isClosed;
    private int errorDocCount;
    private int licState;
    private String dbFileName;
    private String ID;
    /**
     * With 100 + 1, checkOldAndDelete prunes only when the database directory holds more than 101
     * of the tasks' databases and their query copies.
     */
    private int fileLimit = 100 + 1;

    public DataFeeder() {
        // Without an ID, the file is named after the current time in milliseconds; that is 13
        // digits, so with ".db" the name is 16 characters.
        dbFileName =String.valueOf(new Date().getTime())+".db";
    }

    public DataFeeder(String ID) {
        dbFileName =ID+".db";
    }

    private void startThreads() throws Exception {

        dfts = new DataReciver[initiator.threadsNum];

        for (int i = 0; i < dfts.length; i++) {
            dfts[i] = new DataReciver(taskDispatcher);
            dfts[i].start();
        }
    }

    private void stopThreads() {
        for (int i = 0; i < dfts.length; i++) {
            dfts[i].stopThread();
        }
    }

    /**
     * 初始化方法
     * @param iniPath
     * @return int 返回权限状态信息,如果返回值乘以2后进行 &1==1，则没有相应检索权限（如相似词），如果 &2==1，则没有相应分析权限(如相关词)。
     * <br>若初始化成功，返回值小于 0 ，表示该SDK无权限运行或已过期授权，返回值为相应错误码
     * @throws Exception
     */
    public int init(String iniPath) throws Exception {

        // Repeated calls return the cached licence state without rebuilding anything.
        if (isInited) {
            return licState;
        }

        initiator = new Initiator(iniPath);
        Initiator.logger.info("enter");

        //配置文件路径解析
        String reg = "";

        String dbPFullPath = initiator.dbFileFullPath;

        // A backslash marks a Windows-style path. split takes a regex, so the separator must be
        // escaped as "\\\\".
        if(dbPFullPath.indexOf("\\")!= -1){
            reg = "\\\\";
        }else{
            reg = "/";
        }       

        String[] sp = dbPFullPath.split(reg);

        String dbDirectory = dbPFullPath.replace(sp[sp.length-1],"");

        dbPFullPath = dbPFullPath.replace(sp[sp.length-1], dbFileName);

        // ID is the file name without ".db", taken before any rename, so an appended time suffix
        // never appears in ID.
        ID = dbFileName.replace(".db","");

        File testExist = new File(dbPFullPath);

        // An existing per-feeder file is reused. Otherwise the configured database is copied to a
        // new per-feeder file.
        if(testExist.exists()){
            initiator.dbFileFullPath = dbPFullPath;
            dbFileName = dbPFullPath;
        }else{
            String[] getTime = dbFileName.split("_");

            String timeLength = getTime[getTime.length-1];

            // The 16-character check matches names from the no-arg constructor, which already end
            // in a time stamp. Other names get one added; ID "r1" becomes "r1_<millis>.db".
            if(timeLength.length() != 16){
                String rename = dbFileName.replace(".db", "")+"_"+String.valueOf(new Date().getTime()+".db");

                dbPFullPath = dbPFullPath.replace(dbFileName, rename);
            }

            copyFile(initiator.dbFileFullPath,dbPFullPath);

            initiator.dbFileFullPath = dbPFullPath;

            // From here dbFileName holds the full path, which getDBFullPath returns.
            dbFileName = dbPFullPath;
        }

        // Pruning runs after the copy, so the new file is counted.
        checkOldAndDelete(dbDirectory, sp[sp.length-1]);

        switcher = new Switcher(initiator);

        licState = new NLPSDKLicenseChecker(initiator).cheackLicense(false, "Nlp/Searcher/RelatedTerm", "Nlp/Searcher/SimilarTerm", "Nlp/TextMinerCore");
        // A negative state returns before threads exist. isInited stays false, so feed throws.
        if (licState < 0) {
            return licState;
        }

        taskDispatcher = new TaskDispatcher(initiator);

        // Start failures are logged and thrown on, so isInited stays false.
        try {
            startThreads();
        } catch (LicenseReaderException ex) {
            Initiator.logger.error("", ex);
            throw ex;
        } catch (SQLException ex) {
            Initiator.logger.error("", ex);
            throw ex;
        } catch (Exception ex) {
            Initiator.logger.error("", ex);
            throw ex;
        }

        isInited = true;

        return licState;
    }

    public String getDBFullPath(){
        return dbFileName;
    }

    public String getID(){
        return ID;
    }

    public int getErrorDocCount() {
        return errorDocCount;
    }

    /**
     * 向索引包注入文档本体与id
     * @param docId
     * @param content
     */
    public void feed(String docId, String content) throws Exception {

        try{

            // feed requires a successful init and no close.
            if (!isInited || isClosed) {
                throw new Exception("DataFeeder has already closed or not been initialized.");
            }

            InDoc inDoc = new InDoc(docId, content);

            // This is a handshake with the receivers. After queueing, feed blocks until a receiver
            // sets FOR_FEEDER. It then sets feederProcessing, which ends that receiver's notify
            // loop. feed returns once a receiver has taken the document, not once it is processed.
            taskDispatcher.put(inDoc);

            synchronized (taskDispatcher) {
                do {
                    try {
                        taskDispatcher.wait();
                    } catch (InterruptedException ex) {
                        Initiator.logger.error("", ex);
                    }
                } while (taskDispatcher.notifyState != NotifyState.FOR_FEEDER);

                taskDispatcher.feederProcessing = true;
            }

        }catch(Exception ex){
            Initiator.logger.error("", ex);
            throw ex;
        }
    }
    
    public void copyFile(String srFile, String dtFile) throws IOException
    {
        // An IOException is printed and thrown on, so init stops instead of using a missing or
        // partial copy.
        try{
            FileChannel srcChannel = new FileInputStream(srFile).getChannel();
            FileChannel dstChannel = new FileOutputStream(dtFile).getChannel();
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
            srcChannel.close();
            dstChannel.close();

        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }
    }

    public void checkOldAndDelete(String path, String template){
        File f = new File(path);
        // the tasks' databases and their query copies, not the template nor the schema beside it
        File[] list = f.listFiles((dir, name) -> name.contains(".db") && !name.equals(template));
        if(list.length > fileLimit){
            // oldest files first
            Arrays.sort(list, new Comparator<File>(){
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });

            // Only the two oldest entries are deleted per call, however far the count is over the
            // limit.
            for(int i=0;i<2;i++){
                list[i].delete();
            }
        }
    }

    /**
     * 关闭索引，将数据彻底存入数据库中
     * @throws IOException
     */
    public void close() throws IOException {

        try{
            // A second close, or a close without init, does nothing.
            if (isClosed || !isInited) {
                return;
            }

            // stopThreads wakes the receivers. This thread then waits on feederFinalCloseLock,
            // which the final buffer-map flush reports to through the dispatcher.
            synchronized (taskDispatcher.feederFinalCloseLock) {
                try {
                    stopThreads();
                    taskDispatcher.feederFinalCloseLock.wait();
                } catch (InterruptedException ex) {
                    Initiator.logger.error("", ex);
                }

            }

            // Error counts are summed only after the receivers have stopped.
            for(DataReciver dr:dfts){
                errorDocCount+=dr.getErrorDocCount();
            }
            switcher.copyForQuery();

            switcher.delOldDB();
            
            switcher.close();

            isClosed = true;
        }catch(IOException ex){
            Initiator.logger.error("", ex);
            throw ex;
        }
        
    }
}
