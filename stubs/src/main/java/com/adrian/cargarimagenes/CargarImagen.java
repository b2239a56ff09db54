package com.adrian.cargarimagenes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Working replacement for the cargarimagenes library: asks the camera or the gallery for a
 * picture, then decodes the answer that comes back to the activity's onActivityResult.
 */
public class CargarImagen implements Parcelable {

    public static final int CODIGO_CAMARA = 7001;
    public static final int CODIGO_GALERIA = 7002;

    /** Kept for the gallery's ContentResolver; static, as the parcel cannot carry it. */
    static Context contexto;

    String modo, slug, rutaCamara;
    boolean cancelada = true;

    /** Starts at once the camera ("camara") or the gallery ("galeria") for a result. */
    public CargarImagen(Activity activity, String modo, String slug) {
        this.modo = modo;
        this.slug = slug;
        contexto = activity.getApplicationContext();
        if ("camara".equals(modo)) {
            File carpeta = new File(Environment.getExternalStorageDirectory(), slug);
            carpeta.mkdirs();
            rutaCamara = new File(carpeta, "camara_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rutaCamara)));
            activity.startActivityForResult(i, CODIGO_CAMARA);
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            activity.startActivityForResult(i, CODIGO_GALERIA);
        }
    }

    /**
     * Decodes the chosen picture, or returns null and marks the load cancelled. muestreo is the
     * decoder's sample size (1 or less keeps every pixel) and grados turns the picture clockwise.
     */
    public Bitmap localOnActivityResult(int requestCode, int resultCode, Intent data, int muestreo, int grados) {
        Bitmap foto = null;
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inSampleSize = muestreo;
        if (resultCode == Activity.RESULT_OK && requestCode == CODIGO_CAMARA) {
            foto = BitmapFactory.decodeFile(rutaCamara, opciones);
        } else if (resultCode == Activity.RESULT_OK && requestCode == CODIGO_GALERIA && data != null && data.getData() != null) {
            try {
                InputStream entrada = contexto.getContentResolver().openInputStream(data.getData());
                foto = BitmapFactory.decodeStream(entrada, null, opciones);
                entrada.close();
            } catch (Exception e) {
                foto = null;
            }
        }
        cancelada = foto == null;
        if (foto != null) {
            Matrix giro = new Matrix();
            giro.postRotate(grados);
            foto = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), giro, true);
        }
        return foto;
    }

    public boolean isCargaCancelada() {
        return cancelada;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destino, int flags) {
        destino.writeString(modo);
        destino.writeString(slug);
        destino.writeString(rutaCamara);
    }

    CargarImagen(Parcel origen) {
        modo = origen.readString();
        slug = origen.readString();
        rutaCamara = origen.readString();
    }

    public static final Creator<CargarImagen> CREATOR = new Creator<CargarImagen>() {
        @Override
        public CargarImagen createFromParcel(Parcel origen) {
            return new CargarImagen(origen);
        }

        @Override
        public CargarImagen[] newArray(int tamanyo) {
            return new CargarImagen[tamanyo];
        }
    };
}
