/*
 * Downloads an APK from a URL passed in the intent to a file path also passed in, shows a progress
 * dialog, then opens the system installer on it. onCreate reads the extras and builds the dialog,
 * then starts DownloadFileThreadTask on a new thread. That thread calls getFile, which streams the
 * HTTP body to the file and updates the dialog as bytes arrive, and then install, which sends an
 * ACTION_VIEW intent with the APK MIME type. An exception in the worker closes the dialog and
 * finishes the activity.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mv.kyshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包页面
 */
public class DownloadApk_Activity extends Activity{
	
	private String  downLoadUrl,filepath;
	private ProgressDialog dialog;
	private File apkFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download_apk_);
		
		initGetData();

		initView();
		StartDownLoad();

	}
	private void initGetData() {
		Intent intent= getIntent();
		// The caller must supply both extras under the keys downLoadUrl and filepath.
		downLoadUrl = intent.getStringExtra("downLoadUrl");
		filepath = intent.getStringExtra("filepath");


        Log.e("print",downLoadUrl+"---"+filepath);
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initView() {
		// The dialog must exist before StartDownLoad shows it and before the worker calls setMax
		// and setProgress on it.
		dialog = new ProgressDialog(this);
        // 取消标题
        dialog.setTitle("");

        // 不可以通过点击Back键取消
        dialog.setCancelable(false);

        // 设置为旋转模式
        dialog.setIndeterminate(true);

        // 设置风格为长进度条
        dialog.setProgressStyle(
                        ProgressDialog.STYLE_HORIZONTAL
                        );
	}
	/**
	 * 开始下载  
	 */
	private void StartDownLoad() {
		DownloadFileThreadTask downloadApkTask;
		downloadApkTask = new DownloadFileThreadTask(downLoadUrl,filepath);
		dialog.show();
		new Thread(downloadApkTask).start();		
	}
	/**
	 * 下载文件的线程 
	 *
	 */
	private class DownloadFileThreadTask implements Runnable{
		private String path;
		private String filepath;
		public DownloadFileThreadTask(String path,String filepath) {
			super();
			this.path=path;
			this.filepath=filepath;
		}

		@Override
		public void run() {
			try {
				Log.i("DownloadApk", "11111111111111111111");
				apkFile = getFile(path, filepath);
				Log.i("print", "");
				// getFile may already have dismissed the dialog, so it is checked before
				// dismissing again.
				if(dialog!=null &&  dialog.isShowing()){
					dialog.dismiss();
				}
				install(apkFile);
			} catch (Exception e) {
				e.printStackTrace();
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
					apkFile = null;
				}
				DownloadApk_Activity.this.finish();
			}
			
		}
		
	}
	/**
	 * 根据下载的文件的url，得到下载的文件
	 * 
	 * @param path
	 *            下载的文件的url
	 * @return 下载的文件
	 */
	public File getFile(String path,String filepath) {
		try {
			//创建一个URL对象
			URL url = new URL(path);
			//通过url打开一个HTTP连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			//设置请求网络的方式为get
			conn.setRequestMethod("GET");
			//设置超时的时间为5秒
			conn.setReadTimeout(5000);
			int length = conn.getContentLength();
			// Progress is counted in bytes, so it reaches this max when the whole body is written;
			// a 3000-byte file read in 1024-byte chunks reports 1024, 2048, then 3000.
			dialog.setMax(length);
			Log.i("conn.getResponseCode()", ""+conn.getResponseCode());
			//判断请求的状态码即请求的请求码是否200,200表示请求成功返回，responseCode为服务器返回状态码
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				//请求成功
				//获取服务器返回过来的数据？一般是返回stream流
				InputStream is = conn.getInputStream();
				//将返回的流转换成一个文件存在手机里
				File file = new File(filepath);
				//创建一个文件输出流(写入)
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int idx = 0;
				int progress = 0;
				//当读到流的最后的时候会读到-1
				while((idx = is.read(buf)) != -1){
					// Only idx bytes are written, because the last read can fill just part of the
					// buffer.
					fos.write(buf, 0, idx);
					progress = progress + idx;
					dialog.setProgress(progress);
				}
				dialog.dismiss();
				fos.flush();
				
				
				fos.close();
				//关闭输入输出流，清空缓存
				is.close();
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
			//请求失败
          Toast.makeText(this, "",
                   Toast.LENGTH_SHORT).show();
            DownloadApk_Activity.this.finish();

		}
		// Reached for any status other than 200 and after an IOException, so callers receive null
		// in both cases.
		return null;
	}
	
	/**
	 * 安装
	 * @param file 安装的文件
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the intent to the system installer.
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		DownloadApk_Activity.this.finish();
		DownloadApk_Activity.this.startActivity(intent);

	}
}
