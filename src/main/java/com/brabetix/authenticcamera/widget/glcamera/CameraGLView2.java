/*
 * Shows a live camera preview on a GLSurfaceView through an OpenGL ES 2 external texture, and can
 * save one rendered frame as a JPEG. UI-thread calls start a CameraThread on demand and post
 * messages to its CameraHandler, which opens, configures, switches and releases the
 * android.hardware.Camera on that thread. PreviewRenderer runs on the GL thread: each surface size
 * change rebuilds the texture, SurfaceTexture, FrameDrawer and picture renderer and then starts
 * the preview, and each camera frame triggers a render. Fields such as cameraId, the preview size,
 * frontCamera and the handler reference are shared by the UI, camera and GL threads. A camera
 * switch moves across threads: the camera thread releases the camera, the GL thread rebuilds its
 * resources, and the camera thread reopens.
 */
package com.brabetix.authenticcamera.widget.glcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brabetix.authenticcamera.data.local.CameraSettings;
import com.brabetix.authenticcamera.bean.event.MessageEvent;
import com.brabetix.authenticcamera.utils.DateUtils;
import com.brabetix.authenticcamera.utils.DisplayUtil;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.utils.ScreenUtil;
import com.brabetix.authenticcamera.utils.TransformUtil;
import com.brabetix.authenticcamera.widget.glcamera.render.GlTextures;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final public class CameraGLView2 extends GLSurfaceView {

	private static final boolean DEBUG = false;// 是否开启调试模式
	private static final String TAG = "CameraGLView";
    /**
     * Id passed to Camera.open for the first preview; switchCamera later toggles cameraId between
     * 0 and 1.
     */
    private static final int DEFAULT_CAMERA = 1;

    /**
     * applyPixMode has branches for values 1, 2 and 3; value 4 matches none of them and leaves the
     * sizes unchanged.
     */
    public static final int PIX_MODE_SCREEN = 1;//运行时设置分辨率
    public static final int PIX_MODE_4_3 = 2;//运行时设置分辨率
    public static final int PIX_MODE_16_9 = 3;//运行时设置分辨率
    public static final int PIX_MODE_FULL = 4;//运行时设置分辨率
    public static final int FACING_BACK = 1;
    public static final int FACING_FRONT = 2;
    public static final int FACING_UNKNOWN = 3;

    /**
     * Only the value 3 is tested, in applyPixMode, where it takes priority over pixMode.
     */
    private int mode = PIX_MODE_SCREEN;
    private int pixMode = PIX_MODE_16_9;//运行时设置分辨率（用于切换比例）
	private CameraHandler handler = null;

	/**
	 * Written by setTargetSize and applyPixMode; inside CameraThread.openCamera, parameters with
	 * the same names shadow these fields.
	 */
	private int targetWidth = 1080;//更改大小
	private int targetHeight = 1920;//更改大小

	private int surfaceWidth;
	private int surfaceHeight;
    private CameraSettings cameraSettings;
    private FrameDrawer drawer;

	/**
	 * Output size of the picture renderer and of the capture buffer; at 1080x1920 the RGBA buffer
	 * takes 1080*1920*4 = 8,294,400 bytes.
	 */
	private int textureWidth = 1080;
	private int textureHeight = 1920;

	private int cameraId  = DEFAULT_CAMERA;// 0:后置摄像头；1:前置摄像头

    /**
     * Overwritten by openCamera with the chosen preview size, and always passed on to startPreview
     * and computeMatrix with the height first.
     */
    private int previewHeight = 1080;//运行时设置分辨率
    private int previewWidth = 1920;//运行时设置分辨率

	/**
	 * Set by onSurfaceChanged and cleared by surfaceDestroyed, so onResume only restarts the
	 * camera when a GL surface exists.
	 */
	private boolean surfaceReady;
    private Context context;

    /**
     * Read by applyFlash: 0 means auto, 1 means torch, and any other value, including this default
     * 2, means off.
     */
    private int openFlash = 2;//运行时设置 闪光灯模式
    private CustomTakePictureOESRenderer pictureRenderer;
    private final PreviewRenderer previewRenderer;
    private String photoPath = null;//保存图片的路径

    /**
     * Passed to the drawer and the picture renderer when they are created, and flipped on the GL
     * thread on each camera switch.
     */
    private boolean frontCamera = true;//运行时设置是否前置相机

	public CameraGLView2(final Context context) {
		this(context, null, 0);
	}

	public CameraGLView2(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * defStyle is not forwarded. The client version must be set before setRenderer, and
	 * setRenderMode works only after a renderer exists, so these calls must stay in this order.
	 */
	public CameraGLView2(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);
        this.context = context;
        previewRenderer = new PreviewRenderer(this);
		setEGLContextClientVersion(2);
		setRenderer(previewRenderer);
        setPixMode(PIX_MODE_16_9);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

    @Override
    public void onResume() {
        super.onResume();
        // onPause quits the camera thread and releaseCamera clears handler, so a null handler here
        // means the camera must be reopened on the surface that is still alive.
        if (surfaceReady && (handler == null)) {
            startPreview(previewHeight, previewWidth);
        }
    }

    @Override
    public void onPause() {
        // The quit is posted without waiting, so the UI thread does not block while the camera is
        // released.
        if (handler != null) {
            handler.requestQuit(false);
        }
        super.onPause();
    }

    /**
     * Set the target size surface（设置目标大小）
     * @param width
     * @param height
     */
    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * Written by the caller and consumed by onDrawFrame on the GL thread at the next render;
     * several requests before that render produce only one picture.
     */
    private boolean pendingCapture = false;
    /**
     * 请求拍照
     */
    public void requestTakePicture() {
		pendingCapture = true;
	}

    /**
     * 保存图片
     *
     * @param width
     * @param height
     * @param mPixelBuf
     */
    private void savePicture(int width, int height, ByteBuffer mPixelBuf) {
        // Runs on the render thread. The bitmap takes the RGBA bytes as they are, so the buffer
        // must hold width*height*4 bytes starting at position 0. MessageEvent is posted whether the
        // save succeeded or not.
        photoPath = FileUtil.getBaseDir().getAbsolutePath() + "/QX_" + DateUtils.now() + ".jpg";
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(mPixelBuf);
        boolean isSaveSuccess = writeJpeg(bmp, new File(photoPath));
        EventBus.getDefault().post(new MessageEvent(isSaveSuccess, photoPath));
    }

    /**
     * Writes the bitmap at JPEG quality 90. It returns false for a null bitmap or any exception
     * while opening, writing or flushing, and true otherwise. The stream is closed in every case.
     */
    private boolean writeJpeg(Bitmap bitmap, File file) {
        if (bitmap == null)
            return false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 相机线程的消息处理
     */
    private static final class CameraHandler extends Handler {

		/**
		 * Message codes handled on the camera thread. Codes 3 to 6 have no case, so sending one
		 * reaches the default branch and throws.
		 */
		private static final int MSG_START_PREVIEW = 1;
		private static final int MSG_QUIT = 2;
		private static final int MSG_RESERVED_3 = 3;
		private static final int MSG_RESERVED_4 = 4;
		private static final int MSG_RESERVED_5 = 5;
		private static final int MSG_RESERVED_6 = 6;
        private static final int MSG_SWITCH_CAMERA = 7;
        private static final int MSG_NIGHT_MODE = 8;
        private static final int MSG_AUTO_MODE = 9;
        private static final int MSG_FLASH_MODE = 10;

        /**
         * MSG_QUIT clears this field under the handler's monitor; requestQuit(true) loops until it
         * is null.
         */
        private CameraThread cameraThread;

		/**
		 * No Looper is given, so the handler binds to the looper of the thread that constructs it,
		 * which is the camera thread after Looper.prepare in CameraThread.run.
		 */
		public CameraHandler(CameraThread cameraClient) {
            this.cameraThread = cameraClient;
		}

        /**
         * 请求开始预览
         *
         * @param pictureWidth
         * @param pictureHeight
         */
        public void requestStartPreview(int pictureWidth, int pictureHeight) {
            // The two sizes travel as arg1 and arg2 and reach openCamera in the same order.
            sendMessage(obtainMessage(MSG_START_PREVIEW, pictureWidth, pictureHeight));
        }

        /**
         * 退出相机事件通知
         *
         * @param wait
         */
        public void requestQuit(boolean wait) {
            // The caller waits on the handler's monitor. MSG_QUIT calls notifyAll on the same
            // monitor after the camera is released. The caller waits until MSG_QUIT has cleared
            // cameraThread.
            synchronized (this) {
                sendEmptyMessage(MSG_QUIT);
                while (wait && cameraThread != null) {
                    try {
                        wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }

        /**
         * 设置闪光灯模式
         *
         * @param mode
         */
        public void requestFlash(int mode) {
            Message msg = obtainMessage(MSG_FLASH_MODE);
            msg.arg1 = mode;
            sendMessage(msg);
        }

        /**
         * 夜间模式
         *
         * @param value
         */
        public void requestSceneMode(boolean value) {
            // The boolean is turned into one of two message codes, because the message carries no
            // argument.
            if (value) {
                sendMessage(obtainMessage(MSG_NIGHT_MODE));
            } else {
                sendMessage(obtainMessage(MSG_AUTO_MODE));
            }
        }

        /**
         * 请求切换摄像头
         */
        public void requestSwitchCamera() {
            sendMessage(obtainMessage(MSG_SWITCH_CAMERA));
        }

        @Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_START_PREVIEW:
				cameraThread.openCamera(msg.arg1, msg.arg2);
				break;
			case MSG_QUIT:// （在CameraThread）手动执行退出事件
				// The camera is released before cameraThread is cleared, so a caller woken from
				// requestQuit(true) knows the camera is already closed.
				cameraThread.releaseCamera();
				synchronized (this) {
					cameraThread = null;
					notifyAll();
				}
				// Ending the loop lets CameraThread.run continue past Looper.loop and drop its
				// handler; later messages to this handler are not handled.
				Looper.myLooper().quit();
				break;
            case MSG_FLASH_MODE:
                cameraThread.applyFlash(msg.arg1);
                break;
            case MSG_NIGHT_MODE:
                cameraThread.applyNightMode(true);
                break;
            case MSG_AUTO_MODE:
                cameraThread.applyNightMode(false);
                break;
            case CameraHandler.MSG_SWITCH_CAMERA:
                cameraThread.switchCamera();
                break;
            default:
                throw new RuntimeException("unknown message:what=" + msg.what);
            }
        }

    }

    /**
     * An inner, non-static class, so it reads and writes the view's cameraId, openFlash,
     * frontCamera and renderer fields directly.
     */
    private final class CameraThread extends Thread {

        /**
         * lock and ready form a handshake: run publishes the handler and notifies, and getHandler
         * waits until then.
         */
        private final Object lock = new Object();
        private volatile boolean ready = false;

        /**
         * A weak reference, so the thread does not keep the view alive; each method returns early
         * when the view is gone.
         */
        private final WeakReference<CameraGLView2> viewRef;
        private Camera camera;
        private CameraHandler handler;
        private boolean frontFacing;

        public CameraThread(CameraGLView2 view) {
            super("Camera thread");
            viewRef = new WeakReference<CameraGLView2>(view);
        }

        /**
         * Blocks the caller until run has created the handler. An interrupt ends the wait early,
         * and the result may then still be null.
         */
        public CameraHandler getHandler() {
            synchronized (lock) {
                try {
                    while (!ready) lock.wait();
                } catch (final InterruptedException e) {
                }
            }
            return handler;
        }

        @Override
        public void run() {
            // prepare must come before the CameraHandler is created, so that the handler finds
            // this thread's looper.
            Looper.prepare();
            synchronized (lock) {
                handler = new CameraHandler(this);
                ready = true;
                lock.notify();
            }
            // Processes camera messages until MSG_QUIT quits the looper.
            Looper.loop();
            // Runs once the looper quits.
            synchronized (lock) {
                handler = null;
                ready = false;// don't accept handler any more
            }
        }

        /**
         * 打开相机并开始预览
         *
         * @param targetWidth
         * @param targetHeight
         */
        private final void openCamera(int targetWidth, int targetHeight) {
            final CameraGLView2 view = viewRef.get();
            if (view == null) {
                return;
            }
            try {
                // A camera still open from an earlier preview is let go first, or the open fails.
                stopPreview();
                // Any camera left open by an earlier preview was released by the stopPreview call
                // just above, then the view's current cameraId is opened.
                camera = Camera.open(cameraId);
                // 对焦模式
                final Camera.Parameters params = camera.getParameters();
                final List<String> focusModes = params.getSupportedFocusModes();
                // Continuous video focus is preferred; auto is the fallback; if neither is
                // supported the focus mode is left as it is.
                if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                // 使用列表中最后一个帧率范围
                final List<int[]> camera_fps = params.getSupportedPreviewFpsRange();
                // Whatever range comes last in the supported list is used, with no comparison
                // among the ranges.
                final int[] max_fps = camera_fps.get(camera_fps.size()-1);
                Log.i(TAG, String.format("fps:%d-%d", max_fps[0], max_fps[1]));
                params.setPreviewFpsRange(max_fps[0], max_fps[1]);
                params.setRecordingHint(true);
                params.setZoom(0);// set zoom ratio 缩放比例

                // 从列表中选择最合适的的尺寸
                Camera.Size size = findClosestSize(params.getSupportedPreviewSizes(), targetHeight, targetWidth);
                view.previewHeight = size.height;view.previewWidth = size.width;
                params.setPreviewSize(size.width, size.height);
                // Unlike the preview search, this one keeps the argument order, so the same call
                // looks for a picture size closest to 1080 wide by 1920 tall.
                Camera.Size pictureSize = findClosestSize(params.getSupportedPictureSizes(), targetWidth, targetHeight);
                params.setPictureSize(pictureSize.width, pictureSize.height);
                // The display orientation must be applied while the camera is open and before the
                // preview starts.
                applyDisplayOrientation(params);
                camera.setParameters(params);
                // 从Camera获取实际的预览尺寸
                final Camera.Size previewSize = camera.getParameters().getPreviewSize();
                Log.i(TAG, String.format("previewSize(%d, %d)", previewSize.width, previewSize.height));

                // Uses the SurfaceTexture the renderer holds right now, which the GL thread
                // replaces on every surface change or camera switch.
                final SurfaceTexture st = view.getSurfaceTexture();
                st.setDefaultBufferSize(previewSize.width, previewSize.height);
                camera.setPreviewTexture(st);
            } catch (final IOException e) {
                Log.e(TAG, "startPreview:", e);
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            } catch (final RuntimeException e) {
                Log.e(TAG, "startPreview:", e);
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
            if (camera != null) {
                // start camera preview display
                camera.startPreview();
            }
        }

        /**
         * Returns the size with the smallest sum of width and height differences. For a 1920x1080
         * target, 1920x1080 scores 0 and 1280x720 scores 640+360 = 1000, so the first wins. An
         * empty list throws NoSuchElementException.
         */
        private Camera.Size findClosestSize(final List<Camera.Size> sizes, final int width, final int height) {
            return Collections.min(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    return compareSizes(o1, o2);
                }

                private int distance(final Camera.Size size) {
                    return Math.abs(width - size.width) + Math.abs(height - size.height);
                }

                public int compareSizes(final Camera.Size lhs, final Camera.Size rhs) {
                    return distance(lhs) - distance(rhs);
                }
            });
        }

        private Camera.Size findMaxHeightSize(final List<Camera.Size> sizes) {
            return Collections.max(sizes, new Comparator<Camera.Size>() {

                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    return compareSizes(o1, o2);
                }

                public int compareSizes(final Camera.Size lhs, final Camera.Size rhs) {
                    return lhs.height;
                }
            });
        }

        /**
         * 释放相机，stop camera preview
         */
        private void releaseCamera() {
            // Unlike stopPreview, this also clears the view's handler, so the next UI call starts
            // a fresh camera thread.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            final CameraGLView2 view = viewRef.get();
            if (view == null) {
                return;
            }
            view.handler = null;
        }

        /**
         * Releases the camera but keeps the thread and handler, so the camera can be reopened on
         * the same thread.
         */
        private void stopPreview() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        /**
         * 设置应用程序的方向
         *
         * @param params
         */
        private final void applyDisplayOrientation(final Camera.Parameters params) {
            final CameraGLView2 view = viewRef.get();
            if (view == null) {
                return;
            }
            // The display rotation, converted to degrees below, is needed to turn the preview
            // upright.
            final int rotation = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // 设置显示器方向
            int result = frontFacing ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(result);
        }

        /**
         * The flash mode comes from the view's openFlash field, not from the mode argument. Only
         * camera id 0 ever gets auto or torch; any other id is set to off.
         */
        private void applyFlash(int mode) {
            if (camera == null)
                return;
            if (cameraId == 0) {
                if (openFlash == 0) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    camera.setParameters(parameters);
                } else if (openFlash == 1) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                } else {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }

        /**
         * 夜间模式
         *
         * @param night
         */
        private void applyNightMode(boolean night) {
            // True selects the night scene mode and false selects auto; nothing happens without an
            // open camera.
            if (camera == null)
                return;
            if (night) {
                Camera.Parameters params = camera.getParameters();
                params.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                camera.setParameters(params);
            } else {
                Camera.Parameters params = camera.getParameters();
                params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                camera.setParameters(params);
            }
        }

        /**
         * Runs on the camera thread. The camera is released before the id changes, so the new id
         * can be opened later. Id 0 becomes 1, and any other id becomes 0.
         */
        private int switchCamera() {
            stopPreview();
            if (cameraId == 0) {
                cameraId = 1;
            } else {
                cameraId = 0;
            }
            // Textures and the SurfaceTexture must be recreated on the GL thread, so this work is
            // queued to the renderer. It then hands openCamera back to this camera thread.
            final CameraHandler cameraHandler = handler;
            viewRef.get().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // frontCamera is flipped on its own, not derived from the new cameraId, so the
                    // two stay in step only because they flip together.
                    frontCamera = !frontCamera;
                    //先销毁以前的纹理
                    previewRenderer.releaseResources();
                    //重新创建纹理和SurfaceTexture
                    previewRenderer.textureId = GlTextures.createOESTexture();
                    previewRenderer.surfaceTexture = new SurfaceTexture(previewRenderer.textureId);
                    previewRenderer.surfaceTexture.setOnFrameAvailableListener(previewRenderer);
                    // The old picture renderer must be destroyed on the GL thread before a new one
                    // is built for the new texture and the updated matrix.
                    pictureRenderer.destroy();
                    Matrix.setIdentityM(previewRenderer.displayMatrix, 0);
                    TransformUtil.computeMatrix(previewRenderer.displayMatrix,
                            1,
                            previewHeight,
                            previewWidth,
                            surfaceWidth,
                            surfaceHeight);
                    pictureRenderer = new CustomTakePictureOESRenderer(textureWidth, textureHeight);
                    pictureRenderer.create(frontCamera, previewRenderer.displayMatrix);
                    // A new drawer is needed because releaseResources above already released the
                    // previous one.
                    drawer = new FrameDrawer(surfaceWidth, surfaceHeight);
                    drawer.create(frontCamera, previewRenderer.displayMatrix);
                    // The new camera is opened on the camera thread only after the new
                    // SurfaceTexture exists, so openCamera attaches the camera to it.
                    cameraHandler.requestStartPreview(previewHeight, previewWidth);
                }
            });
            // The value goes back to the handler, which ignores it.
            return cameraId;
        }

    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPixMode() {
		return pixMode;
	}

    /**
     * Returns null after releaseResources until the GL thread creates the next SurfaceTexture.
     */
    public SurfaceTexture getSurfaceTexture() {
        return previewRenderer != null ? previewRenderer.surfaceTexture : null;
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Waits for the camera thread to release the camera before the renderer frees the
        // SurfaceTexture that the camera was writing to.
        if (handler != null) {
            handler.requestQuit(true);
        }
        handler = null;
        surfaceReady = false;
        previewRenderer.releaseResources();
        super.surfaceDestroyed(holder);
    }

    /**
     * Synchronized on the view, like startPreview, stopCamera and switchCamera.
     */
    public synchronized void setPixMode(int pixMode) {
        this.pixMode = pixMode;
        applyPixMode(this.pixMode);
    }

    public int getOpenFlash() {
        return openFlash;
    }

    /**
     * Starts the camera thread if none exists, so the flash request always has a handler to go to;
     * the flash is applied only if a camera is open.
     */
    public void setOpenFlash(int openFlash) {
        this.openFlash = openFlash;
        if (handler == null) {
            CameraThread thread = new CameraThread(this);
            thread.start();
            handler = thread.getHandler();
        }
        handler.requestFlash(openFlash);
    }

    /**
     * 根据比例设置目标尺寸和布局大小
     *
     * @param pixMode
     */
    private void applyPixMode(int pixMode) {
        // The target and texture sizes are set even when the view has no layout params yet, as
        // during construction; only the layout changes are skipped then.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mode == 3) {
            targetHeight = 960;
            targetWidth = 960;
            textureHeight = 1080;
            textureWidth = 1080;
            if (layoutParams == null) {
                return;
            }
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Square preview inset by 60dp on each side, so on a 1080px-wide screen with 60dp =
            // 180px the height is 1080 - 360 = 720.
            layoutParams.height = ScreenUtil.getScreenWidth(context) - DisplayUtil.dpToPx(60.0F) * 2;
        } else if (pixMode == 1) {
            targetHeight = 960;
            targetWidth = 960;
            textureHeight = 1080;
            textureWidth = 1080;
            if (layoutParams == null) {
                return;
            }
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ScreenUtil.getScreenWidth(context);
        } else if (pixMode == 2) {
            targetHeight = 1280;
            targetWidth = 960;
            textureHeight = 1440;
            textureWidth = 1080;
            if (layoutParams == null) {
                return;
            }
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // A 4:3 layout: a 1080px-wide screen gives 1080*4/3 = 1440px.
            layoutParams.height = ScreenUtil.getScreenWidth(context) * 4 / 3;
        } else if (pixMode == 3) {
            targetHeight = 1280;
            targetWidth = 720;
            textureHeight = 1920;
            textureWidth = 1080;
            if (layoutParams == null) {
                return;
            }
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        // Value 4 reaches this point with unchanged sizes; its margins are then reset to zero like
        // any mode other than 3.
        if (layoutParams == null) {
            return;
        }
        // Only mode 3 gets the 60dp side and 70dp top margins that match its inset height.
        if (mode == 3) {
            layoutParams.setMargins(DisplayUtil.dpToPx(60.0F), DisplayUtil.dpToPx(70.0F), DisplayUtil.dpToPx(60.0F), 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Called from the UI thread by onResume and from the GL thread by onSurfaceChanged.
     * Synchronizing on the view keeps two callers from each starting their own camera thread.
     */
    private synchronized void startPreview(int width, int height) {
        if (handler == null) {
            CameraThread thread = new CameraThread(this);
            thread.start();
            handler = thread.getHandler();
        }
        handler.requestStartPreview(width, height);
    }

    /**
     * When no thread exists, one is started only so that it can receive the quit, which then stops
     * its looper again.
     */
    public synchronized void stopCamera() {
        if (handler == null) {
            CameraThread thread = new CameraThread(this);
            thread.start();
            handler = thread.getHandler();
        }
        handler.requestQuit(false);
    }

    public synchronized int switchCamera() {
        if (handler == null) {
            CameraThread thread = new CameraThread(this);
            thread.start();
            handler = thread.getHandler();
        }
        // Resets the flash to the value applyFlash treats as off, for the next applyFlash call.
        openFlash = 2;
        handler.requestSwitchCamera();
        // The toggle runs later on the camera thread, so the id read here may still be the one
        // from before the switch.
        return cameraId;
    }

	/**
	 * Static with a weak view reference; all its callbacks run on the GL thread, except
	 * onFrameAvailable.
	 */
	private static final class PreviewRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

		private final WeakReference<CameraGLView2> viewRef;
		/**
		 * Both are replaced together in onSurfaceChanged and in the camera switch; the camera
		 * always writes into the current pair.
		 */
		private SurfaceTexture surfaceTexture;
		private int textureId;
		private final float[] textureMatrix = new float[16];
        /**
         * Set from the preview and surface sizes and shared with the drawer and the picture
         * renderer when they are created.
         */
        private final float[] displayMatrix = new float[16];
        private volatile boolean frameAvailable = false;
        private boolean initialized = true;

		public PreviewRenderer(CameraGLView2 parent) {
			viewRef = new WeakReference<CameraGLView2>(parent);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(final GL10 gl, int width, int height) {
			// Clears to opaque yellow; any area the drawer does not cover shows this color.
			GLES20.glClearColor(1.0f, 1.0f, 0.0f, 1.0f);
			// A zero-sized surface keeps whatever resources already exist and does not start the
			// preview.
			if ((width == 0) || (height == 0))
				return;
			final CameraGLView2 view = viewRef.get();
            // The camera texture is an external OES texture, so rendering cannot go on without
            // this extension.
            if(!GLES20.glGetString(GLES20.GL_EXTENSIONS).contains("OES_EGL_image_external"))
                throw new RuntimeException("This system does not support OES_EGL_image_external.");
            // These sizes feed the display matrix and the new FrameDrawer below.
            view.surfaceWidth = width;
            view.surfaceHeight = height;
            // A new texture, drawer and picture renderer are created every time the surface size
            // changes, and the old ones freed. The old SurfaceTexture stays with the camera until
            // it reopens on the new one. The preview is then started from the GL thread.
            if (surfaceTexture != null) {
                // Old resources exist only after a previous onSurfaceChanged, which the non-null
                // surfaceTexture shows.
                GlTextures.deleteTexture(textureId);
                view.drawer.release();
                view.pictureRenderer.destroy();
            }
            textureId = GlTextures.createOESTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Matrix.setIdentityM(displayMatrix, 0);
            TransformUtil.computeMatrix(displayMatrix,
                    1,// 缩放类型
                    view.previewHeight,
                    view.previewWidth,
                    view.surfaceWidth,
                    view.surfaceHeight);
            // The drawer and picture renderer are rebuilt with the new matrix, because they take
            // the matrix only at create time.
            viewRef.get().drawer = new FrameDrawer(view.surfaceWidth, view.surfaceHeight);
            viewRef.get().drawer.create(viewRef.get().frontCamera, displayMatrix);
            viewRef.get().pictureRenderer = new CustomTakePictureOESRenderer(viewRef.get().textureWidth, viewRef.get().textureHeight);
            viewRef.get().pictureRenderer.create(viewRef.get().frontCamera, displayMatrix);
            // surfaceReady is set before the preview starts, so a later onResume finds it true.
            if (view != null) {
                view.surfaceReady = true;
                // 开启预览
                view.startPreview(viewRef.get().previewHeight,viewRef.get().previewWidth);
            }

		}

		/**
		 * Frees the SurfaceTexture, the drawer and the texture, but not the picture renderer;
		 * callers destroy that themselves.
		 */
		public void releaseResources() {
			if (surfaceTexture != null) {
				surfaceTexture.release();
				surfaceTexture = null;
			}
            viewRef.get().drawer.release();
            GlTextures.deleteTexture(textureId);
		}

		@Override
		public void onDrawFrame(final GL10 unused) {
			// The drawer renders the texture as last latched; updateTexImage then latches the
			// newest camera frame for the next draw and for any capture below.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            viewRef.get().drawer.draw(textureId);
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(textureMatrix);
            // The capture uses the texture size, not the surface size, so the saved picture has
            // the size of the selected pixel mode.
            if (viewRef.get().pendingCapture){
                // Each capture allocates a new direct buffer in native byte order, positioned at 0
                // as savePicture requires.
                ByteBuffer mPixelBuf = ByteBuffer.allocateDirect(viewRef.get().textureWidth * viewRef.get().textureHeight * 4);
                mPixelBuf.order(ByteOrder.nativeOrder());
                mPixelBuf.position(0);
                viewRef.get().pictureRenderer.takePicture(textureId,mPixelBuf);
                viewRef.get().savePicture(viewRef.get().textureWidth, viewRef.get().textureHeight, mPixelBuf);
                // The flag is cleared only after the save returns, so one request produces one
                // file.
                viewRef.get().pendingCapture = false;
            }
        }

		@Override
		public void onFrameAvailable(final SurfaceTexture st) {
			frameAvailable = true;
			final CameraGLView2 view = viewRef.get();
			if (view != null) {
				view.requestRender();
			}
		}

    }

}
