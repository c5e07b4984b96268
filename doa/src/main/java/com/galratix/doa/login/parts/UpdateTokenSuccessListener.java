package com.galratix.doa.login.parts;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * UpdateTokenSuccessListener
 *
 */
public interface UpdateTokenSuccessListener {
    /**
     * onSuccess
     * 
     * @param info
     *            ApiResult
     */
    public void onSuccess(ApiResult info);

    /**
     * onFailed
     * 
     * @param info
     *            ApiResult
     */
    public void onFailed(ApiResult info);
}
