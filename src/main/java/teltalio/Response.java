/*
 * Callback through which upload and download tasks hand back their result string.
 */
package teltalio;

public interface Response {


	  void UpLoadProcessFinish(String result);
	  void DownLoadProcessFinish(String result);

	}
