/*
 * Result holder for HTTP.get and post. The constructors set exactly one of error and
 * successResponse, so callers check successResponse for null to detect failure.
 */
package com.youzan.apub.updatelib.http;

import androidx.annotation.Keep;

@Keep
public class Response<T> {

  /**
   * 请求中遇到的错误
   */
  private Throwable error;

  /**
   * 请求成功
   */
  private CarmenResponse<T> successResponse;


  public Response(CarmenResponse<T> response) {
    successResponse = response;
  }

  public Response(Throwable tr) {
    error = tr;
  }

  public Throwable getError() {
    return error;
  }

  public CarmenResponse<T> getSuccessResponse() {
    return successResponse;
  }

  public void setError(Throwable error) {
    this.error = error;
  }

  public void setSuccessResponse(CarmenResponse<T> successResponse) {
    this.successResponse = successResponse;
  }
}
