/*
 * Uploads a batch of local files to server URLs in the background while a horizontal progress
 * dialog is shown, then reports a JSON summary to a Response delegate. A caller creates the agent
 * with an Activity, sets delegate, and calls init with a JSON object whose keys are "0", "1" and
 * so on, each describing one file. init creates a FileUpLoadThread and executes it. doInBackground
 * posts each file as a multipart POST that carries the WebView cookies, counts successes and
 * failures, and for sync-contents uploads removes the uploaded names from per-user list files. The
 * agent and its task share resultMessage, the two name lists and ProgressDialog_Msg.
 */
package teltalio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileUpLoadAgent {

    /**
     * The application object cast to Singleton; the task uses it for readFile, logCat and
     * tmpUserId. It stays null if the cast in the constructor throws.
     */
    Singleton app;
    public FileUpLoadThread fileuploadthread;
    /**
     * Rewritten by the background thread for each file and read by onProgressUpdate on the UI
     * thread, which appends currentCount/totalCount to it.
     */
    public String ProgressDialog_Msg=null;
    /**
     * Receives the JSON result in onPostExecute, so it must be set before the task finishes; a
     * null delegate throws there, and that exception is caught and printed.
     */
    public Response delegate = null;
    Activity activity;

    /**
     * Set by doInBackground to a readable count summary and not cleared between runs.
     */
    String resultMessage = null;
    /**
     * Holds the bare file names of SYNC_CONTENTS_FILE uploads whose path contains "photo" or,
     * failing that, "sign". The lists grow for the agent's lifetime, so a later init on the same
     * agent prunes the earlier names again.
     */
    ArrayList photoFileNames = new ArrayList();
    ArrayList signFileNames = new ArrayList();


    /**
     * These are compared with each item's UpLoadMode. Only SYNC_CONTENTS_FILE triggers list-file
     * pruning and puts the exception text into a failed result.
     */
    public static final String FILE = "FILE";
    public static final String SYNC_CONTENTS_FILE = "SYNC_CONTENTS_FILE";
    public static final String SYNC_DB_FILE = "SYNC_DB_FILE";

    /**
     * A failed cast of the application is logged and leaves app null, although the task calls into
     * app for logging and file reading.
     */
    public FileUpLoadAgent(Activity activity) {
        try{
            this.activity = activity;
            app = (Singleton) activity.getApplication();
        }catch (Exception e){
            Log.d("test","FileUpLoadAgent  "+e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Runs fileuploadthread, so init must create it first. If the task is missing or already
     * executed, execute throws, and that exception is only printed.
     */
    public void FileUploadAsyncTask(String jsonText) {
        try{
            fileuploadthread.execute(jsonText);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The task's constructor receives mode in its jsonData slot and the key count as totalCount.
     * The JSON itself travels as the execute argument, which doInBackground parses and counts
     * again.
     */
    public void init(String mode, JSONObject jsonObject){
        ProgressDialog_Msg = "Uploading" +
                "\nPlease wait...    " ;
        fileuploadthread = new FileUpLoadThread(mode,jsonObject.length());
        FileUploadAsyncTask(jsonObject.toString());
    }


    /**
     * This handler is bound to the thread that creates the agent. doInBackground sends it message
     * 0 at the end, and handleMessage only defers to the base class.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Takes the JSON text as input, publishes percent values from 0 to 100, and returns the result
     * JSON as a string.
     */
    public class FileUpLoadThread extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog;
        /**
         * A 1-based index shown in the dialog; it advances only after a successful upload.
         */
        private int currentCount = 1;
        private int totalCount;
        private String jsonData;

        /**
         * Per-run tallies that are compared with totalCount to choose SUCCEED, FAILED or NONE.
         */
        int successCount = 0;
        int failCount = 0;

        public FileUpLoadThread(String jsonData,int totalCount) {
            this.jsonData = jsonData;
            this.totalCount = totalCount;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try{
                // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so
                // it stays until onPostExecute or the outer failure path dismisses it.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(ProgressDialog_Msg);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }catch(Exception e){
                Log.d("test","onPreExecute "+e.toString());
                e.printStackTrace();
            }


        }



        /**
         * Removes uploaded names from a comma-terminated list file in the app's private
         * up_load_file directory. Each name is deleted as "name," wherever it appears, and then
         * the whole file is rewritten. For example, "a.jpg,b.jpg,c.jpg," with names [b.jpg]
         * becomes "a.jpg,c.jpg,". Nothing happens for an empty list or a missing file, and errors
         * are only logged.
         */
        public void refreshtxt(String listFileName, ArrayList<String> names){


            try{
                if(names.size()>0){
                    String path = "/data/data/" + Helper.PACKAGE_NAME + "/up_load_file/" + listFileName;
                    File file = new File(path);
                    if(file.exists()){
                        String tmpString = app.readFile(path);
                        for(int i=0;i<names.size();i++){
                            tmpString = tmpString.replace(names.get(i) + ",", "");
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(tmpString.getBytes());
                        fos.close();
                    }
                }
            }catch(Exception e){

                app.logCat("refreshtxt  "+e.toString());

            }



        }




        @Override
        protected String doInBackground(String... param) {
            publishProgress(0);
            String fileMode = "FILE";
            currentCount = 1;
            try{

                JSONObject jsonObject = new JSONObject(param[0]);
                totalCount = jsonObject.length();
                String responseText = null;

                for (int index = 0; index < jsonObject.length(); index++) {
                    FileInputStream fileInputStream = null;
                    DataOutputStream dos = null;
                    HttpURLConnection conn = null;
                    try {
                        publishProgress(0);
                        JSONObject itemJSONObject = jsonObject.getJSONObject(Integer.toString(index));
                        String path = itemJSONObject.getString("UploadFilePath");

                        File file = new File(path);
                        ProgressDialog_Msg = "Uploading" +
                                "\n" + file.getName() +
                                "\nPlease wait...    ";
                        publishProgress(0);
                        String url = itemJSONObject.getString("Url");
                        // fileMode keeps the last mode that was read. That value sets the TYPE of
                        // the result and decides whether list files are pruned after the loop.
                        fileMode = itemJSONObject.getString("UpLoadMode");
                        boolean deleteMode = itemJSONObject.getBoolean("DeleteMode");
                        publishProgress(0);


                        if (file.exists()) {

                            fileInputStream = new FileInputStream(path);

                            URL connectUrl = new URL(url);
                            conn = (HttpURLConnection) connectUrl.openConnection();
                            conn.setReadTimeout(5000);
                            conn.setConnectTimeout(5000);
                            conn.setDoInput(true);        //응답받을 수 있게
                            conn.setDoOutput(true);        //데이터 쓸 수 있게
                            conn.setUseCaches(false);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Connection", "Keep-Alive");

                            String seperator = "---------------------------14737809831466499882746641449";
                            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + seperator);


                            // Sends the WebView's cookies for this URL, so the upload runs in the
                            // same server session as the web pages.
                            CookieManager cookieManager = CookieManager.getInstance();
                            String cookie = cookieManager.getCookie(url);
                            conn.setRequestProperty("cookie", cookie);

                            dos = new DataOutputStream(conn.getOutputStream());
                            // Writes a single multipart part named uploadedfile whose filename is
                            // the full local path; the closing boundary follows the file bytes.
                            dos.writeBytes("--" + seperator + "\r\n");
                            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + path + "\"\r\n");
                            dos.writeBytes("\r\n");
                            byte[] buffer;
                            // available() serves as the file length, both for the first buffer
                            // size and as the progress denominator.
                            int maxBufferSize = fileInputStream.available();

                            long size = file.length();
                            int cnt = 0;
                            int sorting = 0;
                            // Counts how many times the size divides by 1024, up to four. For
                            // example, 3,000,000 bytes becomes 2929 and then 2, giving sorting 2
                            // and 1 MiB chunks. 512,000 bytes stops at 500 with sorting 1, giving
                            // 1 KiB chunks.
                            while (size > 1024 && sorting < 4) {
                                size = size / 1024;
                                sorting++;
                            }

                            // chunk size chosen by the order of magnitude of the file size
                            switch (sorting) {
                                case 0:
                                    cnt = 1024;
                                    break;
                                case 1:
                                    cnt = 1024;
                                    break;
                                case 2:
                                    cnt = 1024 * 1024;
                                    break;
                                case 3:
                                    cnt = 1024 * 1024;
                                    break;
                                default:
                                    cnt = 1024;
                                    break;
                            }

                            // A zero-length file gives a zero-size buffer, so read returns 0 and
                            // the loop writes no body bytes.
                            int bufferSize = Math.min(maxBufferSize, cnt);
                            buffer = new byte[bufferSize];

                            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                            int tmpCurrentCount = 0;
                            double total;
                            int onceSize = 0;
                            while (bytesRead > 0) {
                                dos.write(buffer, 0, bytesRead);


                                tmpCurrentCount += 1;
                                // Progress assumes every chunk is full. With a 3,000,000-byte file
                                // and 1,048,576-byte chunks, the first pass gives 0.349, so
                                // onceSize is 34 and 33 is published.
                                total = ((double) (tmpCurrentCount * cnt) / (double) maxBufferSize);
                                onceSize = (int) (total * 100);

                                // Each next read is capped at the bytes still available. When none
                                // remain, a read of length 0 returns 0 and ends the loop.
                                bytesRead = fileInputStream.available();
                                bufferSize = Math.min(bytesRead, cnt);
                                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                                publishProgress((int) onceSize - 1);

                            }


                            dos.writeBytes("\r\n");
                            dos.writeBytes("--" + seperator + "--" + "\r\n");
                            dos.flush();

                            // Reading the response completes the request. The body is kept as text
                            // and is overwritten by each later successful item, so VALUE holds the
                            // last one.
                            InputStream in = conn.getInputStream();
                            InputStreamReader reader = new InputStreamReader(in, "UTF-8");

                            StringBuffer sb = new StringBuffer();
                            int ch;
                            while ((ch = reader.read()) != -1) {
                                sb.append((char) ch);
                            }
                            responseText = sb.toString();


                            dos.close();
                            fileInputStream.close();

                            conn.disconnect();

                            // The local file is deleted only after the server's response has been
                            // read, so a failed upload keeps its file.
                            if (deleteMode) file.delete();

                            if(fileMode.equals(SYNC_CONTENTS_FILE)) {
                                if (path.indexOf("photo") != -1) {
                                    photoFileNames.add(file.getName());
                                } else if (path.indexOf("sign") != -1) {
                                    signFileNames.add(file.getName());
                                }
                            }

                        } else {
                            // A missing file goes through the same catch as a network error and
                            // counts as a failure.
                            throw new Exception("File not found : " + path);
                        }
                        currentCount++;
                        publishProgress(100);
                        successCount++;
                    } catch (Exception e) {
                        app.logCat("doInBackground Exception  " + e.toString());
                        e.printStackTrace();
                        failCount++;
                    } finally {
                        try {
                            if (dos != null) dos.close();
                        } catch (Exception ce) {
                        }
                        try {
                            if (fileInputStream != null) fileInputStream.close();
                        } catch (Exception ce) {
                        }
                        if (conn != null) conn.disconnect();
                    }
                    publishProgress(100);
                }

                // The list files are named from app.tmpUserId, one for photos and one for sign pad
                // images.
                if(fileMode.equals(SYNC_CONTENTS_FILE)) {
                    refreshtxt(app.tmpUserId + "_up_load_file_list.txt", photoFileNames);
                    refreshtxt(app.tmpUserId + "_up_load_file_list_signpad.txt", signFileNames);
                }

                JSONObject resultObj = new JSONObject();
                resultObj.put("TYPE", fileMode);
                // An empty input gives totalCount 0, which equals successCount 0, so it reports
                // SUCCEED; a mix of outcomes reports NONE.
                if(totalCount==successCount) {
                    resultObj.put("RESULT", "SUCCEED");
                    resultMessage = "File transfer success : " + successCount;
                }else if(totalCount==failCount){
                    resultObj.put("RESULT", "FAILED");
                    resultMessage = "File transfer failed : " + failCount;
                }else{
                    resultObj.put("RESULT", "NONE");
                    resultMessage = "File transfer success :" + successCount+" and transfer failed : " + failCount;
                }

                resultObj.put("VALUE", responseText);
                String jsonObjectString = resultObj.toString();
                handler.sendEmptyMessage(0);

                return jsonObjectString;

            }catch (Exception e){
                e.printStackTrace();
                if (progressDialog.isShowing()) progressDialog.dismiss();

                String jsonObjectString = null;

                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("TYPE", fileMode);
                    jsonObject.put("RESULT", "FAILED");
                    resultMessage = "File transfer failed : " + totalCount;
                    if(fileMode.equals(SYNC_CONTENTS_FILE)) {
                        jsonObject.put("VALUE", e.toString());
                    }else{
                        // JSONObject.put with a null value removes the key, so VALUE is absent for
                        // modes other than SYNC_CONTENTS_FILE.
                        jsonObject.put("VALUE", null);
                    }
                    jsonObjectString = jsonObject.toString();
                    handler.sendEmptyMessage(0);

                }catch(Exception ee){

                }

                // This is null if building the failure object also threw, and the delegate then
                // receives null.
                return jsonObjectString;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            try{
                // The delegate is called before the dialog is dismissed.
                delegate.UpLoadProcessFinish(result);
                if(progressDialog.isShowing()) progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try{
                // Runs on the UI thread for each publishProgress and combines the current file's
                // text with the running count.
                progressDialog.setMessage(ProgressDialog_Msg+currentCount+"/"+totalCount);
                progressDialog.setProgress(progress[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
