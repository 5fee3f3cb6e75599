/*
 * Finishes sign-up. The user may take or pick a photo, which is compressed and uploaded to
 * Firebase Storage. The profile saved by the earlier steps is then written back to preferences and
 * posted to the backend, and MainActivity opens in a fresh task. The photo waits in the bitmap
 * field between onActivityResult and saveUserPhoto. The profile object is loaded once in onCreate
 * and is changed here only by the photo URL, the Android id and the two id fields. No photo, a
 * failed upload and an upload that yields its URL all lead to saveDataEnServeurYSharedPreferences,
 * and both the backend's success and its error lead to abrirMain.
 */
package com.dranolio.seniorSingle.Login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.dranolio.seniorSingle.Main.MainActivity;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.UsuarioServidor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Last sign-up step: an optional profile photo, then the profile collected by the sign-up screens
 * is stored on the backend and on the device, and the deck opens.
 */
public class RegistrarFoto extends AppCompatActivity {
    private static final String TAG = "RegistrarFoto";
    /**
     * Request codes that tell the camera result apart from the gallery result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private Context mContext;
    private SharedPreferences mPrefs;
    private Gson gson;
    private UsuarioServidor usuarioServidor;
    private ImageView imageView;
    private Button btnContinuar;
    /**
     * Null until a photo is chosen, and a later choice replaces it; saveUserPhoto reads it to
     * decide between uploading first and saving straight away.
     */
    private Bitmap bitmap;
    /**
     * The Firebase uid, read once in onCreate, which needs a signed-in user. It names the storage
     * folder and is posted as user_id.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_foto);
        mContext = RegistrarFoto.this;
        Log.d(TAG, "onCreate: started");

        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // Loads what the earlier sign-up screens saved. With nothing saved the parse gives null,
        // and an empty profile is used instead.
        usuarioServidor = gson.fromJson(mPrefs.getString("usuarioServidor_seniorSingle", ""), UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        imageView = findViewById(R.id.iv_registrar_foto);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elegirFoto();
            }
        });
        btnContinuar = findViewById(R.id.btn_registrar_foto);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that a second tap cannot start a second upload and save while the
                // first is still running.
                btnContinuar.setEnabled(false);
                saveUserPhoto();
            }
        });
    }

    /**
     * Camera or gallery, the first two options of R.array.photo_item, as in ChatActivity.
     */
    private void elegirFoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.select_option);
        // copyOf with length 2 keeps only the first two entries, so a three-item array loses its
        // third. Index 0 is the camera and anything else is the gallery.
        String[] items = Arrays.copyOf(getResources().getStringArray(R.array.photo_item), 2);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Without a camera app, startActivityForResult throws
                    // ActivityNotFoundException; it is caught and the dialog still closes.
                    try {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), SELECT_FILE);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an absent Intent leaves both bitmap and the preview unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == SELECT_FILE) {
                try {
                    // The gallery returns a content Uri that is decoded here at full size; on
                    // IOException bitmap keeps its earlier value.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // The camera intent is given no output Uri, so its result carries only a small
                // thumbnail under the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            // Runs for either source, so if decoding failed and no photo was chosen earlier,
            // bitmap is null and the preview is cleared.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Uploads the chosen photo to the first profile slot, as EditarProfilActivity does. The profile
     * is saved whether or not there is a photo, and also when the upload fails.
     */
    private void saveUserPhoto() {
        if (bitmap == null) {
            saveDataEnServeurYSharedPreferences();
            return;
        }
        // The path is profiImagseniorSingle/<uid>/1, so each new photo overwrites the same slot.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("profiImagseniorSingle").child(userId).child("1");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 20 out of 100 keeps the upload small at a cost in detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        UploadTask uploadTask = storageRef.putBytes(baos.toByteArray());
        // A failed upload still saves the profile, with profileImageUrl as it was loaded.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                saveDataEnServeurYSharedPreferences();
            }
        });
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The URL can be asked for only after the bytes are stored, and the profile is
                // saved once the URL arrives.
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        usuarioServidor.setProfileImageUrl(uri.toString());
                        saveDataEnServeurYSharedPreferences();
                    }
                });
            }
        });
    }

    private void saveDataEnServeurYSharedPreferences() {
        // An empty idAndroid is filled from Settings.Secure.ANDROID_ID, and a non-empty one is
        // kept.
        if ("".equals(usuarioServidor.getIdAndroid())) {
            usuarioServidor.setIdAndroid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        // The backend creates the record here. user_id and the record's ID stay empty on the
        // device, so MainActivity loads them with getUserById.php on its first start.
        usuarioServidor.setUser_id("");
        usuarioServidor.setIdBd("");
        // commit writes before the request is sent, so the local profile is stored even when the
        // backend call then fails.
        mPrefs.edit().putString("usuarioServidor_seniorSingle", gson.toJson(usuarioServidor)).commit();

        // Each profile field goes as a form parameter. id is the empty idBd set just above,
        // latitude and longitude go as text through String.valueOf, and paysCode is upper-cased
        // here but not in the saved copy.
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post("https://dating-server.example/seniorSingle/update.php")
                .addBodyParameter("user_id", userId)
                .addBodyParameter("id", usuarioServidor.getIdBd())
                .addBodyParameter("email", usuarioServidor.getEmail())
                .addBodyParameter("description", usuarioServidor.getDescription())
                .addBodyParameter("username", usuarioServidor.getUsername())
                .addBodyParameter("sex", usuarioServidor.getSex())
                .addBodyParameter("preferSex", usuarioServidor.getPreferSex())
                .addBodyParameter("dateOfBirth", usuarioServidor.getDateOfBirth())
                .addBodyParameter("profileImageUrl", usuarioServidor.getProfileImageUrl())
                .addBodyParameter("profileImageUrl2", usuarioServidor.getProfileImageUrl2())
                .addBodyParameter("profileImageUrl3", usuarioServidor.getProfileImageUrl3())
                .addBodyParameter("profileImageUrl4", usuarioServidor.getProfileImageUrl4())
                .addBodyParameter("profileImageUrl5", usuarioServidor.getProfileImageUrl5())
                .addBodyParameter("profileImageUrl6", usuarioServidor.getProfileImageUrl6())
                .addBodyParameter("imgesSospechosas", usuarioServidor.getImgesSospechosas())
                .addBodyParameter("latitude", String.valueOf(usuarioServidor.getLatitude()))
                .addBodyParameter("longtitude", String.valueOf(usuarioServidor.getLongtitude()))
                .addBodyParameter("ville", usuarioServidor.getVille())
                .addBodyParameter("etat", usuarioServidor.getEtat())
                .addBodyParameter("taille", usuarioServidor.getTaille())
                .addBodyParameter("poids", usuarioServidor.getPoids())
                .addBodyParameter("occupation", usuarioServidor.getOccupation())
                .addBodyParameter("niveau", usuarioServidor.getNiveau())
                .addBodyParameter("enfants", usuarioServidor.getEnfants())
                .addBodyParameter("fumer", usuarioServidor.getFumer())
                .addBodyParameter("alcool", usuarioServidor.getAlcool())
                .addBodyParameter("paysCode", usuarioServidor.getPaysCode().toUpperCase())
                .addBodyParameter("idAndroid", usuarioServidor.getIdAndroid())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply body is not read, and both the success and the error paths
                        // open the deck.
                        abrirMain();
                    }

                    @Override
                    public void onError(ANError error) {
                        abrirMain();
                    }
                });
    }

    private void abrirMain() {
        // The sign-up screens below are done with, so the task is cleared.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
