/*
 * Blocking HTTP helpers over HttpURLConnection. down streams a body to a file while reporting
 * progress to a DownListener, while get and post read a whole body as UTF-8, parse it with Gson
 * into a CarmenResponse and wrap it in a Response. All three share openConnection's 15-second
 * timeouts and treat any status other than 200 as a failure. None of them throws: failures go to
 * the listener's onError or come back as a Response holding the error.
 */
package com.youzan.apub.updatelib.http;

import androidx.annotation.NonNull;

import com.youzan.apub.updatelib.DownListener;
import com.youzan.apub.updatelib.util.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTP {


  /**
   * Runs on the calling thread, and Android rejects network I/O on the main thread, so callers
   * must keep it on a background thread.
   */
  public static void down(@NonNull String downUrl, File file, DownListener l) {
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    FileOutputStream os = null;
    try {
      connection = openConnection(downUrl,"GET");
      int responseCode = connection.getResponseCode();
      // Non-200 codes are thrown as a Throwable so that the single catch routes them to onError
      // like I/O failures.
      if (responseCode != 200) {
        throw new Throwable("请求错误" + responseCode);
      }
      inputStream = connection.getInputStream();
      os = new FileOutputStream(file);
      // getContentLength returns -1 when the server sends no length, so progress may receive -1 as
      // the total.
      long contentLength = connection.getContentLength();
      long writed = 0;
      int len = 0;
      byte[] bytes = new byte[1024 << 2];//4KB
      while ((len = inputStream.read(bytes)) != -1) {
        os.write(bytes, 0, len);
        writed += len;
        // Progress is cumulative: after three full 4 KB reads it reports 12288 of the total.
        l.progress(writed, contentLength);
      }
      os.flush();
      os.close();
      // succeed is called only after the stream is flushed and closed, so the listener sees a
      // complete file.
      l.succeed(file);
    } catch (Throwable throwable) {
      l.onError(throwable);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  /**
   * 请求
   *
   * @param url 地址
   * @return response
   */
  @NonNull
  public static <T> Response<T> get(@NonNull String url, Type type) {
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    try {
      connection = openConnection(url,"GET");
      int responseCode = connection.getResponseCode();
      if (responseCode != 200) {
        throw new Throwable("请求错误" + responseCode);
      }
      inputStream = connection.getInputStream();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int len = 0;
      byte[] bytes = new byte[1024 << 2];//4KB
      while ((len = inputStream.read(bytes)) != -1) {
        bos.write(bytes, 0, len);
      }
      bos.flush();
      String contentString = new String(bos.toByteArray(), "utf-8").trim();//去除首尾空格
      bos.close();
      // The cast is unchecked, so type must describe a CarmenResponse of T; Gson parse errors land
      // in the catch and become an error Response.
      CarmenResponse<T> carmenResponse = (CarmenResponse<T>) GsonUtils.INSTANCE.fromJson(contentString,type);
      return new Response<>(carmenResponse);
    } catch (Throwable throwable) {
      // Catching Throwable turns every failure, including the non-200 case, into an error
      // Response, so the result is never null.
      return new Response<T>(throwable);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }


  /**
   * 请求
   *
   * @param url 地址
   * @return response
   */
  @NonNull
  public static <T> Response<T> post(@NonNull String url, Map<String, Object> params, Type type) {
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      connection = openConnection(url,"POST");
      // With null params no body is written, and the POST goes out empty.
      if (params != null) {
        //设置参数
        outputStream = connection.getOutputStream();
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
          // Values are URL-encoded but keys are not; {a=1, b="x y"} becomes a=1&b=x+y once the
          // trailing & is removed below.
          stringBuilder.append(entry.getKey()).append("=")
              .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
        }
        if (stringBuilder.length() > 0) {
          stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        outputStream.write(stringBuilder.toString().getBytes("UTF-8"));
        outputStream.flush();
      }
      int responseCode = connection.getResponseCode();
      if (responseCode != 200) {
        throw new Throwable("请求错误" + responseCode);
      }
      inputStream = connection.getInputStream();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int len = 0;
      byte[] bytes = new byte[1024 << 2];//4KB
      while ((len = inputStream.read(bytes)) != -1) {
        bos.write(bytes, 0, len);
      }
      bos.flush();
      String contentString = new String(bos.toByteArray(), "utf-8").trim();//去除首尾空格
      bos.close();
      CarmenResponse<T> carmenResponse = (CarmenResponse<T>) GsonUtils.INSTANCE.fromJson(contentString,type);
      return new Response<>(carmenResponse);
    } catch (Throwable throwable) {
      return new Response<T>(throwable);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }

  private static HttpURLConnection openConnection(String url, String method) throws IOException {
    URL connect = new URL(url);
    HttpURLConnection connection = (HttpURLConnection) connect.openConnection();
    connection.setConnectTimeout(1000 * 15);
    connection.setReadTimeout(1000 * 15);
    connection.setRequestMethod(method);
    // doOutput has to be enabled before connect, since post writes its body through
    // getOutputStream afterwards.
    if (method.equals("POST")) {
      connection.setDoOutput(true);
    }
    connection.connect();
    return connection;
  }

}
