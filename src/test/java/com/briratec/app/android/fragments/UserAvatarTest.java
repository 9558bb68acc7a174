package com.briratec.app.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.briratec.app.Host;
import com.briratec.app.TestUsers;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.R;
import com.briratec.app.constants.IntentConstants;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The user's own picture on the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAvatarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPictureChosenFromThePhoneBecomesTheUsersPhoto() throws Exception {
        Host.newProcess();
        User user = TestUsers.signIn(context, null);
        BriratecMainActivity main = (BriratecMainActivity) Host.start(
                new Intent(context, BriratecMainActivity.class).putExtra(IntentConstants.FROM_LOGIN, true));
        main.switchToFragment(BriratecMainActivity.FragmentType.MY_PROFILE, null);
        Host.idle();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        ImageView avatar = (ImageView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.profileAvatar).getView();
        avatar.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Host.idle();

        assertEquals(picked.toString(), ProfilePhotoLibrary.getInstance().getProfilePhotoUrl(user.getBriratecUserId()));
        for (int wait = 0; wait < 50 && avatar.getDrawable() == null; wait++) {
            Thread.sleep(100); // the picture is cut round on Glide's own threads
            Host.idle();
        }
        Bitmap shown = Bitmap.createBitmap(avatar.getDrawable().getIntrinsicWidth(), avatar.getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        avatar.getDrawable().setBounds(0, 0, shown.getWidth(), shown.getHeight());
        avatar.getDrawable().draw(new android.graphics.Canvas(shown));
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0)); // a corner lies outside the circle
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
