/*
 * Uploads a list of local files in one multipart POST request from a background task and reports
 * the server's reply, wrapped in a small JSON summary, to a Response delegate. init builds a
 * MultiFileUpLoadThread and starts it with a JSON request that holds FileList and UploadURL.
 * onPreExecute shows a horizontal progress dialog, and doInBackground streams each file as its own
 * form part while counting successes and failures. onProgressUpdate refreshes the dialog, and
 * onPostExecute hands the result to delegate. The agent and the task share ProgressDialog_Msg, app
 * and resultMessage, and delegate must be set before the task finishes.
 */
package teltalio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiFileUploadAgent {

	public MultiFileUpLoadThread 	fileuploadthread;
	public String					ProgressDialog_Msg		= null;
	public Response 				delegate					= null;
	Activity						activity;
	String							resultMessage				= null;
	Singleton						app;

	ArrayList						uploadedFiles = new ArrayList();
	ArrayList						pendingFiles = new ArrayList();

	/**
	 * new Handler() binds to the Looper of the thread that constructs the agent, so the agent must
	 * be created on a thread that has one, such as the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Needs an Activity whose Application is a Singleton; if the cast fails, the error is only
	 * logged and app stays null for every later call the task makes on app.
	 */
	public MultiFileUploadAgent(Activity activity)
	{
		try
		{
			this.activity		= activity;
			this.app 	= (Singleton)this.activity.getApplication();

		}
		catch(Exception e)
		{
			Log.d("test", "FileUpLoadAgent  "+e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Starts the task built by init on a worker thread. Before init, fileuploadthread is null; a
	 * second execute on the same task makes AsyncTask throw IllegalStateException. Both errors are
	 * only printed.
	 */
	public void MultiFileUploadAsyncTask(String request)
	{
		try
		{
			fileuploadthread.execute(request);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * jsonObject.length() counts top-level keys, not files, so totalCount is provisional until
	 * doInBackground replaces it with the FileList length. The object itself is serialised and
	 * passed as the task parameter. Calling init again builds a fresh task, since an AsyncTask
	 * runs only once.
	 */
	public void init(String requestJson, JSONObject jsonObject)
	{
		ProgressDialog_Msg 		= "Uploading"+"\n"+"Please wait...    ";
		fileuploadthread =	new MultiFileUpLoadThread(requestJson,jsonObject.length());
		MultiFileUploadAsyncTask(jsonObject.toString());
	}


	public class MultiFileUpLoadThread extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;
		private int totalCount;
		/**
		 * Shown as the N in the dialog's N/total counter; it starts at 1 and advances only after a
		 * file is sent without error, so a failed file does not move it.
		 */
		private int currentIndex = 1;
		private String requestJson;

		int successCount = 0;
		int failCount = 0;
		public MultiFileUpLoadThread(String requestJson, int totalCount) {
			this.requestJson = requestJson;
			this.totalCount = totalCount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try
			{
				// Runs on the thread that called execute, before the background work, so the
				// dialog exists before any progress update; a max of 100 makes the progress values
				// percentages.
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(MultiFileUploadAgent.this.ProgressDialog_Msg);
				progressDialog.setIndeterminate(false);
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			catch(Exception e)
			{
				Log.d("test", "onPreExecute "+e.toString());
				e.printStackTrace();
			}
		}

		/**
		 * Rewrites a comma-separated list file under the app's up_load_file directory, removing
		 * each given path that is followed by a comma. For contents "a.jpg,b.jpg," and the list
		 * [a.jpg], the file becomes "b.jpg,"; a last entry with no trailing comma is not matched.
		 * An empty list or a missing file leaves everything untouched, and errors are logged
		 * through app.
		 */
		public void refreshtxt(String filename,ArrayList<String> deletefilepath)
		{
			try
			{
				if(deletefilepath.size()>0)
				{
					String Path ="/data/data/" + Helper.PACKAGE_NAME + "/up_load_file/"+filename;
					FileOutputStream fileOutputStream = null;
					File file = new File(Path);
					if(file.exists())
					{
						String txt = app.readFile("/data/data/" + Helper.PACKAGE_NAME + "/up_load_file/"+filename);
						for(int i=0;i<deletefilepath.size();i++)
						{
							txt=txt.replace((String) deletefilepath.get(i)+",", "");
						}
						fileOutputStream = new FileOutputStream(file);
						fileOutputStream.write(txt.getBytes());
						fileOutputStream.close();

					}
				}
			}
			catch(Exception e)
			{
				app.logCat("refreshtxt  "+e.toString());
			}
		}



		@Override
		protected String doInBackground(String... params) {

			publishProgress(0);

			currentIndex = 1;

			String string = null;
			String URL_PATH;
			URL url; 
			HttpURLConnection httpurlconnection = null; 
			DataOutputStream dataoutputstream = null; 
			FileInputStream fileinputstream = null;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------14737809831466499882746641449"; 

			JSONArray filelist_json;


			try
			{
				int Offset=0;
				int BufferSize=0;
				int ReadSize=0;
				int Blocks=1;


				// Expects params[0] to be JSON with a FileList array of objects carrying
				// UploadFilePath, plus an UploadURL string; a missing key throws into the outer
				// catch, which reports FAILED.
				JSONObject jsonObject = new JSONObject(params[0]);
				filelist_json = jsonObject.getJSONArray("FileList");
				totalCount = filelist_json.length();
				URL_PATH	= jsonObject.getString("UploadURL");
				url = new URL(URL_PATH);
				httpurlconnection = (HttpURLConnection)url.openConnection();

				// Connect and read limits are 5000 ms each; a server reply slower than that ends
				// in the outer catch.
				httpurlconnection.setReadTimeout(5000);
				httpurlconnection.setConnectTimeout(5000);
				httpurlconnection.setDoInput(true);                  
				httpurlconnection.setDoOutput(true);                 
				httpurlconnection.setUseCaches(false);               

				httpurlconnection.setRequestMethod("POST");
				httpurlconnection.setRequestProperty("Connection", "Keep-Alive");
				httpurlconnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

				// Copies the cookies the WebView holds for the upload URL onto this request.
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(URL_PATH);
				httpurlconnection.setRequestProperty("cookie",cookie);


				// getOutputStream connects, so every header above must be set before this line;
				// request properties can no longer be changed afterwards.
				dataoutputstream = new DataOutputStream(httpurlconnection.getOutputStream());

				for(int i=0;i<totalCount;i++)
				{
					String sourcefilePath = null;
					File file=null;
					try
					{
						publishProgress(0);

						sourcefilePath = filelist_json.getJSONObject(i).getString("UploadFilePath");

						file = new File(sourcefilePath);
						
						// The file name goes into the shared message field, and publishProgress(0)
						// makes onProgressUpdate show it with the N/total counter.
						ProgressDialog_Msg	= "Uploading"+"\n"+file.getName()+"\n"+"Please wait...    ";
						publishProgress(0);
						if(file.exists()==true)
						{
							fileinputstream = new FileInputStream(sourcefilePath);
							
							dataoutputstream.writeBytes(twoHyphens + boundary + lineEnd);
							// Each part is named uploadedfile1, uploadedfile2 and so on by list
							// position, and its filename attribute carries the full source path.
							dataoutputstream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile"+(i+1)+"\";filename=\"" + sourcefilePath +"\"" + lineEnd);
							dataoutputstream.writeBytes(lineEnd);

							
							BufferSize		= 1024;
							// available() is taken as the file's byte count; it is the denominator
							// of the progress percentage and caps the first read.
							Offset = fileinputstream.available();
							long length = file.length();
							int sizeUnit=0;
							// Counts how often the length divides by 1024 while it stays above
							// 1024. For example, 5,000,000 bytes gives 4882 and then 4, so
							// sizeUnit is 2 and 1 MB blocks are used. Both 500,000 bytes and
							// exactly 1,048,576 bytes stop at sizeUnit 1 and keep 1024-byte
							// blocks, as do sizeUnit 0 and 4.
							while(length > 1024 && sizeUnit < 4) {
								length /= 1024;
								sizeUnit++;
							}
							// Files in the megabyte range and above are sent in 1 MB blocks
							switch(sizeUnit) {
								case 2:
								case 3:
									BufferSize 		= 1024*1024;
									
									break;
							}
						
							ReadSize = Math.min(Offset, BufferSize);
							// The buffer is sized once, by the first read; later reads ask for
							// min(remaining, BufferSize), which never exceeds it. An empty file
							// gives a zero-length buffer and a read of 0, so its part has headers
							// but no body.
							byte[] buffer = new byte[ReadSize];
	
	
							int Blocks_length = fileinputstream.read(buffer, 0, ReadSize);
							Blocks = 1;

							
							while (Blocks_length > 0)
							{
								dataoutputstream.write(buffer, 0, ReadSize);

								int Remaining = fileinputstream.available(); 
								// Percentage of bytes sent, counting every block as full. With
								// Offset 3000 and 1024-byte blocks, the published values are 33,
								// 67 and 101.
								double Resolution=(double) (Blocks * BufferSize) / Offset * 100;
								ReadSize = Math.min(Remaining, BufferSize);
								Blocks_length = fileinputstream.read(buffer, 0, ReadSize); 
								Blocks++;
								
								publishProgress((int)Resolution-1);
							}
							
							
							dataoutputstream.writeBytes(lineEnd);

							fileinputstream.close();
						}
						else
						{
							// A missing file is counted as a failure by the catch below, and the
							// loop goes on with the next entry.
							throw new Exception("File not found : " + sourcefilePath);
						}
						currentIndex++;

						publishProgress(100);
						successCount++;
					}
					catch(Exception e)
					{
						app.logCat("doInBackground Exception  "+e.toString());
						if(fileinputstream != null)
							try { fileinputstream.close(); } catch(Exception e2) {}
						e.printStackTrace();
						failCount++;

					}

					publishProgress(100);
				}

				// The closing boundary ends the multipart body, and the reply is then read in
				// full. getInputStream throws for HTTP error statuses, which sends the whole
				// upload to the outer catch as FAILED.
				dataoutputstream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd); 
				dataoutputstream.flush();
				InputStream inputStream = httpurlconnection.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				for(int chr;(chr = inputStream.read()) != -1;){
					buffer.write(chr);
				}
				string = buffer.toString("UTF-8"); 
				
				dataoutputstream.close(); 

				httpurlconnection.disconnect();

				JSONObject json_obj = new JSONObject();

				// RESULT is SUCCEED when every file was sent, FAILED when none were, and NONE for
				// a mix. With three files, two sent and one failed, RESULT is NONE. An empty
				// FileList makes both counts 0 and yields SUCCEED. VALUE holds the raw server
				// reply.
				json_obj.put("TYPE", "FILE");
				if(totalCount == successCount){
					json_obj.put("RESULT", "SUCCEED");
					resultMessage = "File transfer success : " + successCount;
				}else if(totalCount == failCount){
					json_obj.put("RESULT", "FAILED");
					resultMessage = "File transfer failed : " + failCount;
				}else{
					json_obj.put("RESULT", "NONE");
					resultMessage = "File transfer success :" + successCount + " and transfer failed : " + failCount; 
				}

				json_obj.put("VALUE", string);
				string=json_obj.toString();

				handler.sendEmptyMessage(0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if (dataoutputstream != null)
					try { dataoutputstream.close(); } catch(Exception e3) {}
				if (httpurlconnection != null)
					httpurlconnection.disconnect();

				if (progressDialog.isShowing())
					progressDialog.dismiss();
				try
				{
					// Any error outside a single file's part, such as bad JSON, a bad URL, a
					// connection failure or a failed reply, ends here with RESULT FAILED and no
					// server reply.
					JSONObject json_obj = new JSONObject();
					json_obj.put("TYPE", "FILE");
					json_obj.put("RESULT", "FAILED");
					resultMessage = "File transfer failed : " + totalCount;
					json_obj.put("VALUE", null);
					string=json_obj.toString();
					handler.sendEmptyMessage(0);
				}
				catch (Exception e2)
				{

				}

			}
			return string; 
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread with the string from doInBackground. The dismiss runs only
			// after UpLoadProcessFinish returns normally, so delegate must be set by then.
			try
			{
				delegate.UpLoadProcessFinish(result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			try
			{
				// Appends currentIndex/totalCount to the current message. For example, "Please
				// wait...    2/3" shows while the second of three files is sent after the first
				// succeeded.
				progressDialog.setMessage(MultiFileUploadAgent.this.ProgressDialog_Msg + currentIndex + "/" + totalCount);

				progressDialog.setProgress(progress[0]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
