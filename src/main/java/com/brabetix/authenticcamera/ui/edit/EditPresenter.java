/*
 * Uploads images to object storage through OssUtils, checks codes against it, and reports the
 * outcomes to the attached edit view. Upload and check work is wrapped in RxJava sources whose
 * body runs only when subscribed. RxPresenter's subscribe and combineAndSubscribe helpers run
 * these sources and pass results to consumers that call the view. A result code of 0 counts as
 * success everywhere. isValid alone is a direct synchronous call, and EditActivity uses it.
 */
package com.brabetix.authenticcamera.ui.edit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.brabetix.authenticcamera.data.AppRepository;
import com.brabetix.authenticcamera.utils.LogUtil;
import com.brabetix.authenticcamera.utils.OssUtils;
import com.brabetix.base.RxPresenter;

public class EditPresenter extends RxPresenter<EditContract.EditView> implements EditContract.Presenter {

  private Context context;
  private AppRepository dataManager;
  private String uploadedUrl;

  public EditPresenter(Context context) {
    this.context = context;
    dataManager = new AppRepository(context);
  }

  @Override
  public void attachView(EditContract.EditView view) {
    super.attachView(view);
    initialize();

  }

  @Override
  public void setMediaPath(String value) {

  }

  /**
   * The combining function receives one code from each source, and both must be 0 for the result
   * to count as success.
   */
  public void uploadAndVerify(Observable<Integer> uploadSource, Observable<Integer> verifySource) {
    combineAndSubscribe(uploadSource, verifySource, new BiFunction<Integer, Integer, Object>() {
      @Override
      public Object apply(@NonNull Integer uploadCode, @NonNull Integer verifyCode) throws Exception {
        return isBothZero(uploadCode, verifyCode);
      }

      public Boolean isBothZero(@NonNull Integer uploadCode, @NonNull Integer verifyCode) throws Exception {
        // For example, upload 0 with verify 3 gives false, so the view gets onUploadFailure even
        // though the upload itself succeeded.
        if (uploadCode.intValue() == 0 && verifyCode.intValue() == 0) {
          return true;
        }
        return false;
      }
    }, view, new Consumer<Object>() {
      @Override
      public void accept(@NonNull Object bothZero) throws Exception {
        handleUploadAndVerifyResult((Boolean) bothZero);
      }

      // The combined outcome is reported only through the upload callbacks. onVerifySuccess and
      // onVerifyFailure are not used here.
      public void handleUploadAndVerifyResult(@NonNull Boolean success) throws Exception {
        if (success) {
          LogUtil.log("EditPresenter", "上传成功");
          view.onUploadSuccess();
        } else {
          LogUtil.log("EditPresenter", "上传失败");
          view.onUploadFailure();
        }
      }
    });
  }

  /**
   * 返回一个上传文件的Observable
   */
  public Observable<Integer> createUploadObservable(final String localPath, final String objectKey,
      final OSSProgressCallback<PutObjectRequest> callback) {

    // Nothing is uploaded until a subscriber arrives. Each subscription uploads again and emits
    // that attempt's code.
    return Observable.create(new ObservableOnSubscribe<Integer>() {

      @Override
      public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {

        // The client is obtained from OssUtils on each subscription, using the presenter's stored
        // context.
        int code = OssUtils.uploadImage(OssUtils.getClient(context), localPath, objectKey, callback);
        e.onNext(code);
      }
    });
  }

  public void uploadImage(final String localPath, final String objectKey,
      final OSSProgressCallback<PutObjectRequest> callback) {
    subscribe(new ObservableOnSubscribe<Integer>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {

        int result = OssUtils.uploadImage(OssUtils.getClient(context), localPath, objectKey, callback);
        emitter.onNext(result);
      }
    }, new Consumer<Integer>() {
      @Override
      public void accept(Integer result) throws Exception {
        handleUploadResult(result);
      }

      public void handleUploadResult(Integer integer) throws Exception {
        // Any nonzero code counts as failure.
        if (integer == 0) {
          view.onUploadSuccess();
        } else {
          view.onUploadFailure();
        }
      }
    });
  }

  /**
   * Does the same upload as uploadImage but reports the code through the verify callbacks.
   */
  public void uploadForVerify(final String localPath, final String objectKey,
      final OSSProgressCallback<PutObjectRequest> callback) {
    subscribe(new ObservableOnSubscribe<Integer>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {

        int result = OssUtils.uploadImage(OssUtils.getClient(context), localPath, objectKey, callback);
        emitter.onNext(result);
      }
    }, new Consumer<Integer>() {
      @Override
      public void accept(Integer result) throws Exception {
        handleVerifyResult(result);
      }

      public void handleVerifyResult(Integer integer) throws Exception {
        if (integer == 0) {
          view.onVerifySuccess();
        } else {
          view.onVerifyFailure();
        }
      }
    });

  }


  /**
   * Wraps OssUtils.checkImage for the given uuid and path. Like the upload source, it runs once
   * per subscription.
   */
  public Observable<Integer> createCheckObservable(final String uuid, final String path) {

    return Observable.create(new ObservableOnSubscribe<Integer>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {

        int code = OssUtils.checkImage(OssUtils.getClient(context), uuid, path);
        e.onNext(code);
      }
    });
  }



  public boolean isValid(Context context, String uuid) {

    // Runs on the caller's thread and returns OssUtils' answer directly. The client comes from the
    // context argument, not the stored field.
    return OssUtils.isValid(OssUtils.getClient(context), uuid);
  }


  private void initialize() {

  }

}
