/*
 * Shows a PDF file from a fixed folder on external storage one page at a time, as a screen-sized
 * bitmap in an ImageView, with previous and next buttons and a "page/total" label. onCreate loads
 * the document and the first page, then sets button listeners that share currentPage, pageCount
 * and document to render neighbouring pages. Touch events pan and pinch-zoom the displayed page
 * through a shared image matrix. If loading throws while storage is mounted, the file goes to
 * another app through a VIEW intent and this activity finishes.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;

import java.io.File;

import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;
import org.vudroid.pdfdroid.codec.b;

public class PDFActivity extends Activity{
	PdfDocument document;
	int currentPage=0;
	int pageCount=0;
	/**
	 * The "pdf" extra is appended after a slash, and both the in-app load and the fallback intent
	 * use that same path.
	 */
	private String fileDir = Environment.getExternalStorageDirectory() + "/SMXDown"; //文件目录
	ImageView view;
	/**
	 * matrix is what the view shows. savedMatrix is a snapshot taken when a gesture starts, and
	 * each move rebuilds from it so offsets and scale count from the gesture start rather than
	 * piling up per event.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second pointer went down; ACTION_MOVE divides the new spacing by it
	 * to get the zoom factor.
	 */
	float oldDist = 1f;
	float screen_width;
	float screen_height;
	static final int NONE = 0;
	static final int DRAG 	= 1;
	static final int ZOOM 	= 2;
	Button btn1;
	Button btn2;
	TextView tv;
	private b pdfContext;
	private Resources res;
	//一个打开PDF的Intent
	public static Intent getPdfFileIntent(String fileName) {
		// FLAG_ACTIVITY_NEW_TASK lets any installed PDF viewer open the file URI in its own task.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(fileName);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}
	
	// Clamps the matrix so the image stays within the screen
	private void keepInSight(Matrix mtx) {
		// Scale below 1 is raised to 1, and the translation is held between 0 and screen size
		// minus scaled size, so no gap shows at any edge.
		float[] values = new float[9];
		float t;

		mtx.getValues(values);

		// Limit zoom
		if (values[Matrix.MSCALE_X] < 1) {
			values[Matrix.MSCALE_X] = 1;
		}
		if (values[Matrix.MSCALE_Y] < 1) {
			values[Matrix.MSCALE_Y] = 1;
		}

		// Limit top & left
		if (values[Matrix.MTRANS_X] > 0) {
			values[Matrix.MTRANS_X] = 0;
		}
		if (values[Matrix.MTRANS_Y] > 0) {
			values[Matrix.MTRANS_Y] = 0;
		}

		// Limit right
		t = screen_width - screen_width * values[Matrix.MSCALE_X];
		if (values[Matrix.MTRANS_X] < t) {
			values[Matrix.MTRANS_X] = t;
		}

		// Limit bottom
		t = screen_height - screen_height * values[Matrix.MSCALE_X];
		if (values[Matrix.MTRANS_Y] < t) {
			values[Matrix.MTRANS_Y] = t;
		}

		mtx.setValues(values);
	}



	private void midPoint(PointF point, MotionEvent event) {
		// Averages the first two pointers; it is only called from ACTION_POINTER_DOWN, when at
		// least two exist.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * The actions form one state machine: DOWN starts a drag, a second finger switches to zoom,
	 * and any lift sets NONE, so one finger left on the screen does not pan again until a new
	 * DOWN.
	 */
	@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Handle touch events here...

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Starting from the view's current matrix lets a new drag continue from where
					// the last gesture left the image.
					matrix.set(view.getImageMatrix());
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// If the fingers are 10 px or less apart, mode stays as it was and no zoom
					// starts.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP: 
				case MotionEvent.ACTION_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
						keepInSight(matrix);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Example: oldDist 100 and newDist 150 give scale 1.5 about the
							// midpoint, applied to savedMatrix, so the total zoom is 1.5x and not
							// compounded per event.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y);

							keepInSight(matrix);
						}
					}
					break;
				}

				// The matrix is set back after every event, including DOWN and UP, where it is
				// unchanged.
				view.setImageMatrix(matrix);
				return true;
			}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res=getResources();
		GlobalUtil.setLocale(res);
		requestWindowFeature(Window.FEATURE_NO_TITLE);           //去掉标题栏
		// Layout and view ids are looked up by name through GlobalUtil.getResourcesID instead of
		// generated R constants.
		setContentView(GlobalUtil.getResourcesID(res, "market_pdf", "layout"));
		Intent intent=getIntent();
		String name=intent.getStringExtra("pdf");
		Display currentDisplay = getWindowManager().getDefaultDisplay();          //获取屏幕的宽度和高度
		// Read once here; used both as the bitmap size for each page and as the bounds in
		// keepInSight.
		screen_width   = currentDisplay.getWidth();
		screen_height= currentDisplay.getHeight();	
		view=(ImageView)findViewById(GlobalUtil.getResourcesID(res, "imageView1", "id"));								//定义ImageView对象
		btn1=(Button)findViewById(GlobalUtil.getResourcesID(res, "btn1", "id"));							                //上一页
		btn2=(Button)findViewById(GlobalUtil.getResourcesID(res, "btn2", "id"));								//下一页
		tv=(TextView)findViewById(GlobalUtil.getResourcesID(res, "text", "id"));																
		//定义PDF文档对象，Bitmap图片对象，PDF页面对象，
		pdfContext=new b();
		PdfPage page;
		Bitmap bitmap;   
		try
		{
			// With storage unmounted the method returns early: document stays null, no page is
			// shown and no button listeners are set.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){			
				Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			document = pdfContext.a(fileDir+"/"+name);//读取PDF文档
			page=document.a(currentPage);     //读取PDF的当前页的对象
			
		}
		catch (Exception e) 
		{
			// The finally block finishes this activity whether or not the external viewer could be
			// started; if storage is not mounted, only a toast is shown and the activity stays
			// open.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
				try {
					startActivity(getPdfFileIntent(fileDir+"/"+name));
				} catch (Exception e2) {
					Toast.makeText(this, "此文件请下载PDF文件查看器查看或使用",Toast.LENGTH_LONG).show();
					e2.printStackTrace();
				}finally{
					finish();
				}
			}else{
				Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
			return;
			
		}
		pageCount=document.a();						          //获得PDF文档的总页数

		// currentPage is still 0 here, so "previous" always starts hidden.
		if(currentPage==0) btn1.setVisibility(View.INVISIBLE);		 //如果是第一页“上一页”按钮不显示     
		if(pageCount==1) btn2.setVisibility(View.INVISIBLE);         //如果是只有一页“下一页”按钮不显示
		tv.setText((currentPage+1)+"/"+pageCount);
		RectF rect=new RectF();
		rect.right=(float)1;
		rect.bottom=(float)1;
		bitmap =page.a((int)screen_width, (int)screen_height,rect );   // 设置位图图片的大小
		view.setImageBitmap(bitmap);     //设置当前页面为PDF图片的第一页，并显示在ImageView对象上
		
		btn2.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {											//下一页
				try {
					// Increments before fetching. Example with pageCount 3: moving from index 1 to
					// 2 hides "next" and shows "previous".
					if(currentPage<pageCount)
					{
						PdfPage pagenext=document.a(++currentPage);
						Bitmap bitmapnext;
						RectF rectnext=new RectF();
						rectnext.right=(float)1;
						rectnext.bottom=(float)1;
						bitmapnext =pagenext.a((int)screen_width, (int)screen_height,rectnext);
						view.setImageBitmap(bitmapnext);
						tv.setText((currentPage+1)+"/"+pageCount);
						view.invalidate();
						if(currentPage==pageCount-1) btn2.setVisibility(View.INVISIBLE);
						if(currentPage>0) btn1.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		

		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {											//上一页
				try {
					// Decrements before fetching; reaching index 0 hides "previous", and "next" is
					// shown again because the index is now below pageCount.
					if(currentPage>=0)
					{
						PdfPage pagenext=document.a(--currentPage);
						Bitmap bitmapnext;
						RectF rectnext=new RectF();
						rectnext.right=(float)1;
						rectnext.bottom=(float)1;
						bitmapnext =pagenext.a((int)screen_width, (int)screen_height,rectnext);
						view.setImageBitmap(bitmapnext);
						tv.setText((currentPage+1)+"/"+pageCount);
						view.invalidate();
						if(currentPage==0) btn1.setVisibility(View.INVISIBLE);
						if(currentPage<pageCount) btn2.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	

	}
}
