/*
 * Lets the signed-in user change the profile photo and the password. On start it reads the stored
 * user info for the username and UID, and shows the profile.png saved in the album directory. A
 * new photo comes from the camera, which writes straight to that file, or from the gallery.
 * onActivityResult then crops the image to an mSize circle off the UI thread, overwrites
 * profile.png and uploads the file at mCurrentPhotoPath with the UID. The password change hashes
 * both entries with Util.md5, requires them to match and sends the hash with the UID in a GET
 * request.
 */
package com.minotix.canalclima.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.util.AlbumStorageDirFactory;
import com.minotix.canalclima.util.CropCircleTransformation;
import com.minotix.canalclima.util.FroyoAlbumDirFactory;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyProfileActivity extends BaseFlurryActivity implements OnClickListener {

    /**
     * Request code for the camera intent. onActivityResult does not test for it: any successful
     * result other than SELECT_PHOTO crops the Uri already stored in selectedImageUri.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Request code for the gallery picker; on success the picked Uri replaces selectedImageUri.
     */
    private static final int SELECT_PHOTO = 100;

    private TextView mLabBack;

    private TextView mLabUsername;

    private ImageView mImgProfile;

    private Button mBtnChangePhoto;

    private Button mBtnChangePass;

    private EditText mTxtNewPass;

    private EditText mTxtConfirmPass;

    /**
     * Source image for the crop in onActivityResult: either the camera output file, set before the
     * camera starts, or the Uri returned by the gallery picker.
     */
    private Uri selectedImageUri;

    private AsyncHttpClient mClient;

    /**
     * Gives the base album directory used by getAlbumDir, so it must be set in onCreate before any
     * file lookup.
     */
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    /**
     * Path of the file that initPostImage uploads. createImageFile first stores it with a "file:"
     * prefix, but setUpPhotoFile and its callers overwrite it with the plain absolute path. It is
     * set to null if the file setup throws.
     */
    private String mCurrentPhotoPath;

    /**
     * User id from the stored user info; it is sent with both the password update and the photo
     * upload.
     */
    private String UID;

    private RequestParams params;

    /**
     * Holds the trimmed new-password entry, which changePassword then replaces with its MD5 hash;
     * mLabConfirmPass follows the same pattern.
     */
    private String mLabNewPass;

    /**
     * Edge length in pixels of the square, circle-cropped profile image.
     */
    private int mSize;

    private ShowProgress mDialog;

    private String mLabConfirmPass;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_modify_profile );

        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();

        Map< String, String > map = SharedPreferencesHelper.getInfoUser( this );
        mDialog = new ShowProgress( this );
        mSize = Util.getSizeDisplay( this, Util.PROFILE_SIZE );

        mLabBack = ( TextView ) findViewById( R.id.lab_back );
        mImgProfile = ( ImageView ) findViewById( R.id.img_profile );
        mLabUsername = ( TextView ) findViewById( R.id.lab_username );
        mBtnChangePhoto = ( Button ) findViewById( R.id.btn_change_photo );
        mBtnChangePass = ( Button ) findViewById( R.id.btn_change_pass );
        mTxtNewPass = ( EditText ) findViewById( R.id.txt_password );
        mTxtConfirmPass = ( EditText ) findViewById( R.id.txt_verify_password );

        mTxtNewPass.setTransformationMethod( PasswordTransformationMethod
                .getInstance() );
        mTxtConfirmPass
                .setTransformationMethod( PasswordTransformationMethod
                        .getInstance() );

        mLabBack.setOnClickListener( this );
        mBtnChangePhoto.setOnClickListener( this );
        mBtnChangePass.setOnClickListener( this );

        mLabUsername.setText( map.get( "username" ) );
        UID = map.get( "UID" );

        // Shows the last saved photo. If getAlbumDir returns null, new File(null, name) resolves
        // to a bare relative name. If nothing decodable is there, decodeFile returns null and the
        // image view stays empty.
        String imageFileName = "profile.png";
        File storageDir = getAlbumDir();
        File image = new File( storageDir, imageFileName );
        Bitmap myBitmap = BitmapFactory.decodeFile( image.toString() );

        mImgProfile.setImageBitmap( myBitmap );
        
        // Logs the PERFIL analytics event, with a parameter that marks this profile-editing
        // screen.
        Map< String, String> paramsEvent = new HashMap<String, String>();
        paramsEvent.put( "Usuario" , "modificar_perfil" );
        FlurryAgent.logEvent( "PERFIL", paramsEvent );
    }
    /**
     * Dialog para tomar la foto o seleccionar una imagen de la galeria
     */
    private void updateImage() {
        // custom dialog
        final Dialog dialog = new Dialog( this );
        dialog.setCancelable( true );
        // requestFeature must come before setContentView, or Android throws.
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_update_image );
        // Copies the dialog's current window attributes and overrides only width and height, so
        // the dialog wraps its content instead of taking the default size.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom( dialog.getWindow().getAttributes() );
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes( lp );
        // The cancel listener is empty, so cancelling only closes the dialog.
        dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
            }
        } );

        Button buttonLibrary = ( Button ) dialog.findViewById( R.id.buttonLibrary );
        Button buttonCancel = ( Button ) dialog.findViewById( R.id.buttonCancel );
        Button buttonTake = ( Button ) dialog.findViewById( R.id.buttonTake );

        // Each button cancels the dialog first and then starts the chosen source, so only one
        // activity result comes back.
        buttonLibrary.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.cancel();
                takeImageGallery();
            }
        } );

        buttonTake.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.cancel();
                dispatchTakePictureIntent();

            }
        } );

        buttonCancel.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.cancel();

            }
        } );

        dialog.show();
    }

    private void dispatchTakePictureIntent() {
        // Passing EXTRA_OUTPUT makes the camera write the full-size image into profile.png, and
        // selectedImageUri points at that same file for the later crop. If the file setup throws,
        // the camera still starts, but without an output target, and mCurrentPhotoPath is null.
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        File f = null;
        try {
            f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( f ) );
            selectedImageUri = Uri.fromFile( f );
        } catch ( IOException e ) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        startActivityForResult( takePictureIntent, REQUEST_IMAGE_CAPTURE );
    }

    /**
     * Returns the shared profile.png file and replaces the "file:"-prefixed path stored by
     * createImageFile with the plain absolute path.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    private void takeImageGallery() {
        // Still resets mCurrentPhotoPath to profile.png, because the cropped gallery image is
        // written to that file and uploaded from there.
        Intent intent = new Intent( Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
        File f = null;
        try {
            f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
        } catch ( IOException e ) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        intent.setType( "image/*" );
        // The chooser wraps the pick intent; its result arrives with SELECT_PHOTO.
        startActivityForResult( Intent.createChooser( intent, "Select File" ),
                SELECT_PHOTO );
    }

    /**
     * Checks the two password fields, hashes them and sends the hash to the server; the progress
     * dialog stays up until a response callback runs.
     */
    public void changePassword() {

        mLabNewPass = mTxtNewPass.getText().toString().trim();
        mLabConfirmPass = mTxtConfirmPass.getText().toString().trim();

        // Both fields must be non-empty after trimming; otherwise only the empty-field toast
        // appears and no request is made.
        if ( !mLabNewPass.isEmpty() && !mLabConfirmPass.isEmpty() ) {
            // Comparing the two hashes gives the same result as comparing the trimmed strings.
            mLabNewPass = Util
                    .md5( mTxtNewPass.getText().toString().trim() );
            mLabConfirmPass = Util.md5( mTxtConfirmPass.getText()
                    .toString().trim() );

            if ( mLabNewPass.equals( mLabConfirmPass ) ) {

                // The UID and the hash of the confirmed password are path segments of the GET URL.
                final String url = "http://app.weather-app.example/servicio/actualizarPwd/"
                        + UID + "/" + mLabConfirmPass;

                mDialog.showDialog();
                mClient = new AsyncHttpClient();
                mClient.get( url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess( JSONObject response ) {
                        // On success, clears both fields, confirms with a toast and hides the
                        // progress dialog.
                        mTxtNewPass.getText().clear();
                        mTxtConfirmPass.getText().clear();
                        Util.toast( ModifyProfileActivity.this, ModifyProfileActivity.this.getResources().getString( R.string.lab_update_password_message ) );
                        mDialog.hideDialog();
                    }

                    @Override
                    public void onFailure( int statusCode, Header[] headers, String responseBody, Throwable e ) {
                        Util.toast( ModifyProfileActivity.this, "Error" );
                        mDialog.hideDialog();
                    }
                } );
            } else {
                // The hashes differ, so the user is told the passwords do not match and nothing is
                // sent.
                Util.toast( this, getResources().getString( R.string.lab_verify_password_dialog ) );
                mDialog.hideDialog();
            }

        } else {
            Util.toast( this, getResources().getString( R.string.lab_field_empty ) );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only RESULT_OK is handled, so a cancelled camera or picker changes nothing.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == SELECT_PHOTO ) {
                selectedImageUri = data.getData();
            }

            // Picasso's get() is synchronous and must not run on the main thread, so the load runs
            // in doInBackground. centerCrop with resize(mSize, mSize) gives a square; for example,
            // a 1200x800 photo keeps its middle region scaled to mSize by mSize, and the circle
            // transformation is applied after that.
            AsyncTask< Void, Void, Bitmap > task = new AsyncTask< Void, Void, Bitmap >() {

                @Override
                protected Bitmap doInBackground( Void... params ) {
                    Bitmap BitTemp = null;
                    try {
                        BitTemp = Picasso.with( ModifyProfileActivity.this )
                                .load( selectedImageUri ).centerCrop()
                                .resize( mSize, mSize )
                                .transform( new CropCircleTransformation() ).get();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                    // Null when the load threw.
                    return BitTemp;
                }

                @Override
                protected void onPostExecute( Bitmap result ) {
                    // Runs on the UI thread, so the view can be updated here directly.
                    mImgProfile.setImageBitmap( result );

                    // Overwrites profile.png so that the next onCreate shows this image. For PNG,
                    // Android ignores the quality value of 50, since PNG is lossless.
                    String imageFileName = "profile.png";
                    File storageDir = getAlbumDir();
                    File image = new File( storageDir, imageFileName );

                    OutputStream outStream = null;

                    try {
                        outStream = new FileOutputStream( image );
                        result.compress( Bitmap.CompressFormat.PNG, 50, outStream );

                        outStream.flush();
                        outStream.close();
                        // The upload starts only after the file has been written and closed. Any
                        // exception, including compress on a null result, skips the upload without
                        // a message.
                        initPostImage();
                    } catch ( Exception e ) {

                    }

                }

            };
            task.execute();
        }
    }

    /**
     * Sends a multipart POST with the UID and the file at mCurrentPhotoPath, and hides the
     * progress dialog in either callback.
     */
    public void initPostImage() {

        mDialog.showDialog();
        final File myFile = new File( mCurrentPhotoPath );
        params = new RequestParams();
        try {
            params.put( "uid", UID );
            // RequestParams.put with a File throws FileNotFoundException if the file is absent.
            // The request is then still sent, carrying only the uid field.
            params.put( "foto_usuario", myFile.getAbsoluteFile() );
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }

        mClient = new AsyncHttpClient();
        mClient.post( "http://api.weather-app.example/subida/imagen_avatar/", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess( String content ) {
                        Util.toast( ModifyProfileActivity.this, "Subio" );
                        mDialog.hideDialog();
                    }

                    @Override
                    public void onFailure( int statusCode, Throwable error, String content ) {
                        Util.toast( ModifyProfileActivity.this, "Error" );
                        // Only the HTTP status code is logged, under the "debug" tag.
                        Log.d( "debug", statusCode + "" );
                        mDialog.hideDialog();
                    }
                } );
    }

    /**
     * Always uses the same name, profile.png, so each capture or pick overwrites the previous one.
     */
    private File createImageFile() throws IOException {

        String imageFileName = "profile.png";
        File storageDir = getAlbumDir();
        File image = new File( storageDir, imageFileName );

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Returns the album directory, creating it if needed. Returns null when external storage is
     * not mounted, when the factory gives null, or when the directory cannot be created.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir( "Climaze" );

            if ( storageDir != null ) {
                // mkdirs also returns false when the directory already exists, so only false
                // together with a missing directory counts as failure.
                if ( !storageDir.mkdirs() ) {
                    if ( !storageDir.exists() ) {
                        Log.d( "CameraSample", "failed to create directory" );
                        return null;
                    }
                }
            }

        } else {
            Log.v( getString( R.string.app_name ),
                    "External storage is not mounted READ/WRITE." );
        }

        return storageDir;
    }

    @Override
    public void onClick( View item ) {
        // Dispatches clicks from the back label and the two buttons; any other view id is ignored.
        switch ( item.getId() ) {
        case R.id.lab_back:
            finish();
            break;
        case R.id.btn_change_photo:
            updateImage();
            break;
        case R.id.btn_change_pass:
            changePassword();
            break;
        }
    }
}
