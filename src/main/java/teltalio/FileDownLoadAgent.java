package teltalio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.lanritra.korchampass.R;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class FileDownLoadAgent {
	public static final String NONE = "NONE";
	public static final String MFINITY_APPLICATION = "MFINITY_APPLICATION";
	public static final String ZIP_COMMON = "ZIP_COMMON";
	public static final String ZIP_WEBAPP = "ZIP_WEBAPP";
	public static final String ATTACHED_FILE = "ATTACHED_FILE";
	public static final String FILE = "FILE";
	public static final String APPLICATION = "APPLICATION";
	String downloadPath = null;
	public FileDownLoadThread filedownloadthread;
	public String ProgressDialog_Msg = null;
	public Response delegate = null;
	String title = null; // progressDialog에 보여질 title

	Activity activity;
	Singleton singleton;

	public FileDownLoadAgent(Activity activity) {
		try {
			this.activity = activity;
			singleton = (Singleton) activity.getApplication();
		} catch (Exception e) {
			Log.d("test", "FileDownLoadAgent  " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 다운로드 비동기 작업을 실행하는 함수
	 * 
	 * @param StringJsonArray
	 *            다운로드할 파일 정보 JSON 문자열
	 */
	public void FileDownloadAsyncTask(String StringJsonArray) {
		try {
			filedownloadthread.execute(StringJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 다운로드할 파일 정보를 받아 다운로드를 시작하는 함수
	 * 
	 * @param downloadMode
	 *            다운로드 모드
	 * @param JSONArray
	 *            : 인덱스("0", "1", ...)를 키로 하는 파일 정보(Url, MenuNo, DownLoadMode,
	 *            DownloadFilePath, Title, Version, FileNm)를 담은 JSONObject
	 */
	public void init(String downloadMode, JSONObject JSONArray) {
		setProgressDialogMSG(downloadMode);
		filedownloadthread = new FileDownLoadThread(downloadMode, JSONArray.length());
		FileDownloadAsyncTask(JSONArray.toString());
	}

	public void setProgressDialogMSG(String downloadMode) {
		if (downloadMode.equals("NONE"))
			ProgressDialog_Msg = "Please Wait....";
		else if (downloadMode.equals(MFINITY_APPLICATION))
			ProgressDialog_Msg = "Downloading\nmFinity Package\nPlease wait...    1/1";
		else if (downloadMode.equals(ZIP_COMMON))
			ProgressDialog_Msg = "Downloading\n" + activity.getResources().getString(R.string.main_menu_webview3)
					+ "\nPlease wait...   1/1";
		else
			ProgressDialog_Msg = "Downloading\n" + title + "\nPlease wait...    ";
	}

	/**
	 * 쿠키와 함께 다운로드 비동기 작업을 실행하는 함수
	 * 
	 * @param StringJsonArray
	 *            다운로드할 파일 정보 JSON 문자열
	 * @param cookie
	 *            요청에 붙일 쿠키
	 */
	public void FileDownloadAsyncTask(String StringJsonArray, String cookie) {
		try {
			filedownloadthread.execute(StringJsonArray, cookie);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 다운로드할 파일 정보를 받아 쿠키와 함께 다운로드를 시작하는 함수
	 * 
	 * @param downloadMode
	 *            다운로드 모드
	 * @param JSONArray
	 *            : 인덱스("0", "1", ...)를 키로 하는 파일 정보(Url, MenuNo, DownLoadMode,
	 *            DownloadFilePath, Title, Version, FileNm)를 담은 JSONObject
	 * @param cookie
	 *            요청에 붙일 쿠키
	 */
	public void init(String downloadMode, JSONObject JSONArray, String cookie) {
		setProgressDialogMSG(downloadMode);
		filedownloadthread = new FileDownLoadThread(downloadMode, JSONArray.length());
		FileDownloadAsyncTask(JSONArray.toString(), cookie);
	}

	/**
	 * 비동기 다운로드 클래스
	 */
	public class FileDownLoadThread extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;

		private String downloadMode;
		// 총 파일 개수
		private int totalCount;
		// 현재 파일 인덱스
		private int currentIndex = 1;

		public FileDownLoadThread(String downloadMode, int totalCount) {
			this.downloadMode = downloadMode;
			this.totalCount = totalCount;
		}

		/**
		 * 해당 경로에 앱 파일이 존재하면 path를 리턴하고 존재하지 않으면 null을 리턴
		 * 
		 * @param path
		 *            : 앱 파일이 존재하는지 체크할 path
		 * @return 앱 파일이 있으면 path, 없으면 null
		 */
		public String APPLICATION_SAVE(String path) {
			File file = new File(path);
			if (file.exists()) {
				return path;
			} else {
				return null;
			}
		}

		/**
		 * 파일이 저장되었는지 여부 체크 저장되어있으면 해당 file 위치 path 리턴, 없으면 null리턴
		 * 
		 * @param path
		 *            최종저장경로
		 * @return 다운로드 받은 파일 path
		 */
		public String FILE_SAVE(String path) {
			File file = new File(path);
			if (file.exists()) {
				path = file.getPath();
			} else {
				path = null;
			}
			return path;
		}

		/**
		 * WEBAPP 압축해제에 성공하면 메뉴번호를 /data/data/패키지/webapp_menuno/webapp_menuno.txt에
		 * 암호화하여 기록하는 함수
		 * 
		 * @param downloadMode
		 *            파일의 다운로드모드
		 * @param fileData
		 *            returnData가 만든 결과 JSON 문자열(TYPE, VALUE)
		 * @param menuNo
		 *            기록할 메뉴번호
		 */
		public void WEBAPP_InfoSave(String downloadMode, String fileData, String menuNo) {
			if (downloadMode.equals(ZIP_WEBAPP)) {
				try {
					JSONObject jobj = new JSONObject(fileData);
					if (jobj.getString("TYPE").equals(ZIP_WEBAPP) && jobj.getString("VALUE").equals("SUCCEED")) {
						File menuFile = new File("/data/data/" + Helper.PACKAGE_NAME + "/", "webapp_menuno");
						if (!menuFile.exists())
							menuFile.mkdirs();
						File menuNoFile = new File("/data/data/" + Helper.PACKAGE_NAME + "/webapp_menuno/",
								"webapp_menuno.txt");
						FileOutputStream fos = null;
						if (menuNoFile.exists()) {// 기존에 메뉴번호가 저장된 파일이 있을경우 기존
													// 파일정보+메뉴번호를 기록
							String readMenuNoFile = singleton.AES256(singleton.readFile("/data/data/" + Helper.PACKAGE_NAME
									+ "/webapp_menuno/webapp_menuno.txt"), true);
							String[] arrMenuNo = readMenuNoFile.split(",");
							boolean isSaved = true;
							for (int i = 0; i < arrMenuNo.length; i++) {
								if (arrMenuNo[i].equals(menuNo)) { // 해당 메뉴번호가 이미 저장되어있을 경우
									isSaved = false;
									break;
								}
							}
							if (isSaved) {
								fos = new FileOutputStream(menuNoFile);
								try {
									readMenuNoFile = readMenuNoFile + menuNo + ",";
									fos.write(singleton.AES256(readMenuNoFile, false).getBytes());
								} finally {
									fos.close();
								}
							}

						} else { // 없을경우 새로만들고 기록함
							fos = new FileOutputStream(menuNoFile);
							try {
								menuNo = menuNo + ",";
								fos.write(singleton.AES256(menuNo, false).getBytes());
							} finally {
								fos.close();
							}
						}
					}

				} catch (Exception e) {
					Log.d("test", "WebApp menuno save error " + e.toString());
					e.printStackTrace();
				}
			}
		}

		/**
		 * 압축된 파일에서 파일을 추출하여 저장하는 과정 후 압축파일 삭제
		 * 
		 * @param zipFile
		 *            : 압축파일경로
		 * @return boolean 압축풀기성공/실패 true/false
		 */
		public boolean ZIP_EXTRACTING(String zipFile) {
			String location = downloadPath;
			ZipInputStream zin = null;
			try {
				String basePath = new File(location).getCanonicalPath();
				FileInputStream fin = new FileInputStream(zipFile);
				zin = new ZipInputStream(new BufferedInputStream(fin));
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = location + File.separator + ze.getName();
					String entryPath = new File(path).getCanonicalPath();
					if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
						zin.close();
						throw new IOException("Zip entry outside of target directory: " + ze.getName());
					}
					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// check for and create parent directories if they don't exist
						File parentDir = new File(new File(path).getParent());
						if (!parentDir.isDirectory()) {
							parentDir.mkdirs();
						}

						// unzip the files
						byte[] buffer = new byte[4096];
						FileOutputStream fout = new FileOutputStream(path);
						BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
						try {
							int size;
							while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
								bufferOut.write(buffer, 0, size);
							}
							bufferOut.flush();
						} finally {
							bufferOut.close();
						}
					}
				}
				zin.close();
				File f = new File(zipFile);
				f.delete();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				File ZipFile = new File(zipFile);

				ZipFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
				File ZipFile = new File(zipFile);
				ZipFile.delete();
			} finally {
				if (zin != null) {
					try {
						zin.close();
					} catch (IOException e) {
					}
				}
				File ZipFile = new File(zipFile);

				ZipFile.delete();
			}
			return false;
		}

		public String getFileName(String fileName) {
			try {
				if (new File(downloadPath + fileName).exists()) {
					int dot = fileName.lastIndexOf('.');
					String base = dot < 0 ? fileName : fileName.substring(0, dot);
					String ext = dot < 0 ? "" : fileName.substring(dot);
					int count = 1;
					while (true) {
						if (new File(downloadPath + base + "_" + count + ext).exists()) {
							++count;
							continue;
						}
						fileName = base + "_" + count + ext;
						break;
					}

				}
			} catch (Exception e) {
			}
			return fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(ProgressDialog_Msg);

				if (ZIP_WEBAPP.equals(downloadMode)) {
					progressDialog.setMessage(ProgressDialog_Msg + currentIndex + "/" + totalCount);
				}
				progressDialog.setIndeterminate(false);
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				progressDialog.setCancelable(false);// false:백버튼 클릭시 취소안되게 true 취소가능
				progressDialog.show();
			} catch (Exception e) {
				Log.d("test", "onPreExecute " + e.toString());
				e.printStackTrace();
			}
		}

		/**
		 * doInBackground에서 return될 파일저장 관련 정보(TYPE, VALUE)를 JSONObject에 담아 리턴해주는 함수
		 * 
		 * @param path
		 *            최종파일 위치경로
		 * @param downloadMode
		 *            파일의 다운로드 모드 (TYPE으로 기록됨)
		 * @return ZIP 모드는 VALUE가 SUCCEED/FAILED, 그 외 모드는 파일이 있으면 path, 없으면 VALUE 없음
		 */
		public JSONObject returnData(String path, String downloadMode) {
			JSONObject resultJSONArray = new JSONObject();
			try {
				String result = null;
				resultJSONArray.put("TYPE", downloadMode);
				if (downloadMode.equals(MFINITY_APPLICATION)) {
					result = APPLICATION_SAVE(path);
					resultJSONArray.put("VALUE", result == null ? null : path);
				} else if (downloadMode.equals(ZIP_COMMON)) {
					result = ZIP_EXTRACTING(path) ? "SUCCEED" : "FAILED";
					resultJSONArray.put("VALUE", result);
				} else if (downloadMode.equals(ZIP_WEBAPP)) {
					result = ZIP_EXTRACTING(path) ? "SUCCEED" : "FAILED";
					resultJSONArray.put("VALUE", result);
				} else if (downloadMode.equals(ATTACHED_FILE) || downloadMode.equals(FILE)) {
					// 성공:파일 위치
					// 실패:null
					result = FILE_SAVE(path);
					resultJSONArray.put("VALUE", result == null ? null : path);
				} else if (downloadMode.equals(APPLICATION)) {
					result = APPLICATION_SAVE(path);
					resultJSONArray.put("VALUE", result == null ? null : path);
				}
			} catch (Exception e) {
				Log.d("test", "FileDownLoadAgent returnData " + e.toString());
				e.printStackTrace();
			}
			return resultJSONArray;
		}

		/**
		 * 파일 정보 목록을 param[0]으로, 쿠키를 param[1]로 넘겨 받아 각 파일을 다운로드하는 비동기함수
		 * 
		 * @param param
		 *            [0]: 인덱스를 키로 하는 파일 정보 JSON 문자열, [1]: 쿠키(선택)
		 * @return 마지막 파일의 returnData 결과 문자열, 실패시 TYPE만 담은 JSON 문자열
		 */
		@Override
		protected String doInBackground(String... param) {

			publishProgress(0);
			String RESULT = null;
			currentIndex = 1;
			int count;
			String filenm = null;
			String mode = NONE;
			String menuNo = null;
			String version = null;
			try {

				JSONObject jArray = new JSONObject(param[0]);
				totalCount = jArray.length();
				JSONObject json;
				for (int i = 0; i < jArray.length(); i++) {
					publishProgress(0);
					String strUrl = null;
					try {
						JSONObject sObject = jArray.getJSONObject(Integer.toString(i));
						strUrl = sObject.getString("Url");

						menuNo = sObject.getString("MenuNo");
						/* 다운로드할 구분을 함 */
						mode = sObject.getString("DownLoadMode");
						String downPath = sObject.getString("DownloadFilePath");
						/* 파일을 다운로드위치를 설정함 */
						if (mode.equals(MFINITY_APPLICATION) || mode.equals(ATTACHED_FILE))
							downloadPath = downPath;
						else
							downloadPath = downPath + menuNo + "/";

						/* 파일을 다운로드위치 폴더가 해당 path에 없으면 폴더를 만듦. */
						File file = new File(downloadPath);
						if (!file.exists())
							file.mkdirs();
						title = sObject.getString("Title");
						version = sObject.getString("Version");

						filenm = sObject.getString("FileNm");

						filenm = getFileName(filenm);

					} catch (Exception e) {
						singleton.logCat("doInBackground Exception  " + e.toString());
						continue;
					}
					ProgressDialog_Msg = "Downloading\n" + title + "\nPlease wait...    ";
					if (filenm.equals("*")) {
						// 디코딩한 URL의 마지막 경로를 파일 이름으로 사용
						String decode;
						String[] segments;
						decode = singleton.getUrlDecode(strUrl);
						segments = decode.split("/");
						filenm = getFileName(segments[segments.length - 1]);
					}

					URL url = new URL(strUrl);
					URLConnection conn = url.openConnection();
					try {
						conn.setRequestProperty("Cookie", param[1]);
					} catch (Exception e) {
						singleton.logCat("Cookie 없음");
					}

					publishProgress(0);
					conn.setConnectTimeout(50000);
					conn.setReadTimeout(15000);
					conn.connect();
					/* 다운로드할 파일의 전체 길이를 알아냄 */
					int lenghtOfFile = conn.getContentLength();
					InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);
					OutputStream output = null;
					try {
						// Output stream
						output = new FileOutputStream(downloadPath + filenm);

						byte data[] = new byte[1024];
						// copy data
						long total = 0;
						while ((count = input.read(data)) != -1) {
							total += count;
							publishProgress((int) ((total * 100) / lenghtOfFile) - 1);
							output.write(data, 0, count);
							output.flush();
						}
						output.flush();
					} finally {
						try {
							if (output != null)
								output.close();
						} finally {
							input.close();
						}
					}
					/* 파일 저장이 완료되면 다음 파일을 받기 위해 다시 돌아감. */
					json = returnData(downloadPath + filenm, mode);
					RESULT = json.toString();

					if ((mode.equals(ZIP_COMMON) || mode.equals(ZIP_WEBAPP)) && !version.equals("*")
							&& "SUCCEED".equals(json.optString("VALUE"))) {
						WEBAPP_InfoSave(mode, RESULT, menuNo);
						singleton.setPreference(menuNo, version);
					}
					currentIndex++;
					publishProgress(100);
				}
				return RESULT;
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				JSONObject resultJSONArray = new JSONObject();
				try {
					resultJSONArray.put("TYPE", mode);
					RESULT = resultJSONArray.toString();
				} catch (Exception e1) {
				}

				return RESULT;
			}

		}

		/**
		 * 다운로드 결과를 delegate에 전달하고 progressDialog를 닫음
		 * 
		 * @param values
		 *            doInBackground의 결과
		 */
		@Override
		protected void onPostExecute(String values) {
			try {
				singleton.logCat("onPostExecute " + values);
				delegate.DownLoadProcessFinish(values);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
				singleton.logCat("onPostExecute " + values);
				e.printStackTrace();
			}
		}

		/**
		 * 비동기 진행시 실시간으로 진행율을 표시 publishProgress(값) 값이 진행율이 됨
		 * 
		 * @param values
		 *            진행율
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

			try {
				if (downloadMode.equals(ZIP_WEBAPP)) {
					progressDialog.setMessage(ProgressDialog_Msg + currentIndex + "/" + totalCount);
				} else {
					progressDialog.setMessage(ProgressDialog_Msg);
				}

				progressDialog.setProgress(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
