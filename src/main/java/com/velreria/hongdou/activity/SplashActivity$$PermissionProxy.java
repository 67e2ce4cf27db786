/*
 * Routes permission results for SplashActivity by request code: code 998 calls
 * requestSdcardSuccess on a grant and requestSdcardFailed on a denial. Every other code does
 * nothing.
 */
package com.velreria.hongdou.activity;

import com.zhy.m.permission.PermissionProxy;

public class SplashActivity$$PermissionProxy implements PermissionProxy<SplashActivity> {


  public void grant(SplashActivity source, int requestCode) {
    switch (requestCode) {
      
      case 998:
        source.requestSdcardSuccess();
        break;
      
      default:
        break;
    }
  }


  public void denied(SplashActivity source, int requestCode) {
    switch (requestCode) {
      
      case 998:
        source.requestSdcardFailed();
        break;
      
      default:
        break;
    }
  }


  public void rationale(SplashActivity source, int requestCode) {
    switch (requestCode) {
      
      default:
        break;
    }

  }
  /**
   * Rationale is never reported as needed, so rationale() has no cases of its own.
   */
  public boolean needShowRationale(int requestCode) {
    return false;
  }
  
}
