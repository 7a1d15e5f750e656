/*
 * An image view that draws a barcode bitmap through BarcodeGenerator from its content, format and
 * pixel size, and can place the app launcher icon over the result. Settings come from XML
 * attributes at construction or from setters later. The setters only store values, so
 * createBarcode must be called afterwards to redraw. Construction from XML draws at once when
 * content is non-empty, and the layout editor preview draws fixed sample content. The bitmap
 * arrives through a listener, which either sets it as is or merges it with the icon first.
 */
package dk.oblarel.venue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.zxing.BarcodeFormat;

import dk.oblarel.venue.R;
import dk.oblarel.venue.utils.BarcodeGenerator;

import timber.log.Timber;

public class VenueBarcodeImageView extends AppCompatImageView {

    private String mBarcodeContent;
    private BarcodeFormat mBarcodeFormat;
    private int mBarcodeHeight;
    private int mBarcodeWidth;
    private Boolean mShowLogo = false;
    private Context mContext;

    public VenueBarcodeImageView(Context context) {
        super(context);
        Init(context, null);
    }

    public VenueBarcodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public VenueBarcodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context, attrs);
    }

    protected void Init(Context context, AttributeSet attrs) {
        mContext = context;
        // QR code is the default. It stays when no format attribute is given or the code is 0 or
        // unknown.
        mBarcodeFormat = BarcodeFormat.QR_CODE;

        // In the layout editor a 100×100 sample is drawn so the preview is not blank. If
        // attributes are present, the values read below then replace it and may draw again.
        if (isInEditMode()) {
            mBarcodeContent = "TEST";
            mBarcodeWidth = 100;
            mBarcodeHeight = 100;
            createBarcode();
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VenueBarcodeImageView);

            // Indices: 0 content, 1 format, 2 height, 3 width
            mBarcodeContent = a.getString(0);
            // The fallbacks differ: height 100 and width 500 when the attributes are missing.
            mBarcodeHeight = a.getInt(2, 100);
            mBarcodeWidth = a.getInt(3, 500);

            // Codes 1–9 map to the formats below, and code 4 selects QR code, the same as the
            // default.
            int format = a.getInt(1, 0);
            if (format > 0) {
                switch (format) {
                    case (1):
                        mBarcodeFormat = BarcodeFormat.EAN_8;
                        break;
                    case (2):
                        mBarcodeFormat = BarcodeFormat.EAN_13;
                        break;
                    case (3):
                        mBarcodeFormat = BarcodeFormat.UPC_A;
                        break;
                    case (4):
                        mBarcodeFormat = BarcodeFormat.QR_CODE;
                        break;
                    case (5):
                        mBarcodeFormat = BarcodeFormat.CODE_39;
                        break;
                    case (6):
                        mBarcodeFormat = BarcodeFormat.CODE_128;
                        break;
                    case (7):
                        mBarcodeFormat = BarcodeFormat.ITF;
                        break;
                    case (8):
                        mBarcodeFormat = BarcodeFormat.PDF_417;
                        break;
                    case (9):
                        mBarcodeFormat = BarcodeFormat.CODABAR;
                        break;
                    default:
                        break;
                }
            }

            // With empty or missing content nothing is drawn. A view that gets its content later
            // must call setBarcodeContent and then createBarcode.
            if (!TextUtils.isEmpty(mBarcodeContent)) {
                createBarcode();
            }
            a.recycle();
        }
    }

    public void setBarcodeContent(String content) {
        mBarcodeContent = content;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        mBarcodeFormat = format;
    }

    public void setBarcodeHeight(int height) {
        mBarcodeHeight = height;
    }

    public void setBarcodeWidth(int width) {
        mBarcodeWidth = width;
    }

    public void setShowLogo(Boolean showLogo) {
        mShowLogo = showLogo;
    }

    public void createBarcode() {
        BarcodeGenerator.createBitMap(mBarcodeContent, mBarcodeFormat, mBarcodeWidth, mBarcodeHeight,
                new BarcodeGenerator.OnBarcodeCreatedListener() {
                    @Override
                    public void onSuccess(Bitmap data) {
                        // The launcher icon, resized by getResizedBitmap with 150, is merged in
                        // only when a logo is requested and the format is not CODE_128. A CODE_128
                        // barcode always shows the plain bitmap.
                        if (mBarcodeFormat != BarcodeFormat.CODE_128 && mShowLogo) {
                            setImageBitmap(BarcodeGenerator.mergeBitmaps(BarcodeGenerator.getResizedBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher), 150), data));
                        } else {
                            setImageBitmap(data);
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure this only logs, and the image already shown, if any, stays in
                        // place.
                        Timber.e("Error creating barcode");
                    }
                });
    }
}
