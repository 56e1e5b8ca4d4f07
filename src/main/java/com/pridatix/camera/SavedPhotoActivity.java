/*
 * Shows a saved photo and lets the user share or delete it. The intent extras supply the photo's
 * uri, used for sharing and deleting, and the path of a preview file, which is decoded for
 * display. Deletion goes through a yes/no dialog, and the answer comes back through onConfirm.
 */
package com.pridatix.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import storage.FileStore;

public final class SavedPhotoActivity extends BaseActivity implements ConfirmListener {
  public ImageView mainImage;

  public Uri imageUri;
  public Button deleteButton;
  public Button shareButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_saved_photo);
    setupWindowInsets();

    mainImage = findViewById(R.id.imageView);
    deleteButton = bindButton(R.id.bDelete);
    shareButton = bindButton(R.id.bShare);

    // The extras must contain "uri" and "previewPath"; a missing uri string makes Uri.parse throw.
    Bundle args = getIntent().getExtras();
    assert args != null;
    String uriString = args.getString("uri");
    imageUri = Uri.parse(uriString);

    String previewFileName = args.getString("previewPath");
    // The screen shows the decoded preview file, not the image at the uri. If decoding fails,
    // decodeFile returns null and the drawable shows nothing.
    Bitmap scaledBitmap = BitmapFactory.decodeFile(previewFileName, null);

    BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBitmap);
    mainImage.setImageDrawable(drawable);
  }

  @Override
  public void onClick(final View v) {
    if (v == shareButton) {
      // Sharing sends the uri itself as EXTRA_STREAM, typed as JPEG, through a chooser titled from
      // resources.
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("image/jpeg");
      sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
      startActivity(
          Intent.createChooser(sendIntent, getResources().getString(R.string.titleSendTo)));
      logAnalyticsEvent("button", "share");
    } else if (v == deleteButton) {
      YesNoDialogFragment deleteDialog = new YesNoDialogFragment();
      deleteDialog.messageId = R.string.questionDelete;
      deleteDialog.show(getSupportFragmentManager(), "dlgYesNo");
      logAnalyticsEvent("button", "delete");
    }
  }

  @Override
  public void onConfirm(boolean confirmed) {
    // Only a confirmed answer deletes the image at imageUri and closes the screen; a refusal
    // leaves the photo open.
    if (confirmed) {
      FileStore.delete(this, imageUri);
      finish();
    }
  }
}
