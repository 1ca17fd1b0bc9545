/*
 * Bridges native game code to the Facebook SDK for login, Graph queries and link or photo sharing
 * through ShareDialog. Each public call starts asynchronous work and reports back through one of
 * the native methods, passing result JSON and an error message, with empty strings for absent
 * values. Login and share callbacks are registered on one shared CallbackManager, so the activity
 * must forward onActivityResult here or those callbacks never fire. Every Graph call first checks
 * IsLoggedIn and returns quietly when there is no valid token.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPlatformHelper
{

    // global activity pointer
    public GameActivity MainActivity = null;

    /**
     * Shared by Login and both share methods; onActivityResult feeds activity results into it,
     * which is how their FacebookCallback handlers are invoked.
     */
    private CallbackManager callbackManager;

    /**
     * GameActivity.Get() must already return the activity, because it is dereferenced at once, and
     * the helper registers itself there as PlatformHelperInstance. The SDK is initialized before
     * the CallbackManager is created.
     */
    FacebookPlatformHelper()
    {
        MainActivity = GameActivity.Get();
        MainActivity.PlatformHelperInstance = this;

        FacebookSdk.sdkInitialize(MainActivity.getApplicationContext());

        GameActivity.Log.debug("Facebook - OnCreate - initialization result - " + FacebookSdk.isInitialized());

        callbackManager = CallbackManager.Factory.create();

        if (callbackManager != null)
        {
            GameActivity.Log.debug("Facebook - OnCreate - callback manager created");
        }
    }

    /**
     * Requests the user's friends; the callback always calls NativeFriendsReceived with the array
     * as JSON text or an empty string, plus the Graph error message or an empty string. When not
     * logged in, nothing is reported back.
     */
    public void GetAuthorizedFriends()
    {
        if (!IsLoggedIn())
        {
            GameActivity.Log.debug("Facebook - GetAuthorizedFriends - user in not logged in");
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray response, GraphResponse graphResponse) {
                        // Application code for user
                        String friendsJSONString = "";

                        // A null array gives an empty string, which differs from "[]" for a user
                        // with no friends; the error string is sent alongside either way.
                        if (response != null)
                        {
                            friendsJSONString = response.toString();
                        }

                        String errorMessage = "";

                        if (graphResponse != null && graphResponse.getError() != null)
                        {
                            errorMessage = graphResponse.getError().getErrorMessage();

                            GameActivity.Log.debug("Facebook - GetAuthorizedFriends error - " + errorMessage);
                        }

                        NativeFriendsReceived(friendsJSONString, errorMessage);
                    }
                });

        request.executeAsync();
    }

    /**
     * Returns the current token's user ID, or an empty string when there is no unexpired token.
     */
    public String GetCurrentUserID()
    {
        if (!IsLoggedIn())
        {
            return "";
        }

        return AccessToken.getCurrentAccessToken().getUserId();
    }

    /**
     * Fetches the current user's profile and reports it through NativeLoginComplete; Login uses
     * this to finish both when already logged in and after a fresh login succeeds.
     */
    public void GetLoginData()
    {
        if (!IsLoggedIn())
        {
            GameActivity.Log.debug("Facebook - GetLoginData - user in not logged in");
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject userData, GraphResponse graphResponse)
                    {
                        String userJSONString = "";

                        if (userData != null)
                        {
                            userJSONString = userData.toString();
                        }

                        String errorMessage = "";

                        if (graphResponse != null && graphResponse.getError() != null)
                        {
                            errorMessage = graphResponse.getError().getErrorMessage();

                            GameActivity.Log.debug("Facebook - GetLoginData error - " + errorMessage);
                        }

                        NativeLoginComplete(userJSONString, errorMessage);
                    }

                });
        // Limits the response to these five fields, given as one comma-separated value of the
        // fields parameter.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,friends,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns the raw access token string, or an empty string when not logged in.
     */
    public String GetTokenString()
    {
        if (!IsLoggedIn())
        {
            return "";
        }

        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Queries the given Graph path for the listed fields and reports the response object's JSON
     * through NativeUserFieldsReceived; fieldToReceive must not be null.
     */
    public void GetUserFields(String pathToGraph, String fieldToReceive[])
    {
        if (!IsLoggedIn())
        {
            GameActivity.Log.debug("Facebook - GetUserFields - user in not logged in");
            return;
        }

        GraphRequest fieldRequest = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                pathToGraph,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse graphResponse)
                    {
                        String response = "";

                        // A missing response or JSON object leaves the result an empty string,
                        // which is still reported together with any error.
                        if (graphResponse != null && graphResponse.getJSONObject() != null)
                        {
                            response = graphResponse.getJSONObject().toString();
                        }

                        String errorMessage = "";

                        if (graphResponse != null && graphResponse.getError() != null)
                        {
                            errorMessage = graphResponse.getError().getErrorMessage();

                            GameActivity.Log.debug("Facebook - GetUserFields error - " + errorMessage);
                        }

                        NativeUserFieldsReceived(response, errorMessage);
                    }
                });

        // Joins the names with ", " and puts no separator after the last: {"id", "email"} becomes
        // "id, email", and an empty array gives an empty fields value.
        String tokensRequest = "";

        for (int i = 0; i < fieldToReceive.length; i++)
        {
            tokensRequest += fieldToReceive[i] + (i == (fieldToReceive.length - 1) ? "" : ", ");
        }

        Bundle parameters = new Bundle();
        parameters.putString("fields", tokensRequest);

        fieldRequest.setParameters(parameters);
        fieldRequest.executeAsync();
    }

    /**
     * Logged in means a current access token exists and has not expired; the other methods gate on
     * this check.
     */
    public boolean IsLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return (accessToken != null && !accessToken.isExpired());
    }

    /**
     * When a valid token already exists, no dialog opens and GetLoginData runs directly. Otherwise
     * the outcome arrives later through NativeLoginComplete: profile JSON on success, or an empty
     * profile with a message on cancel or error.
     */
    public void Login()
    {
        GameActivity.Log.debug("Facebook - Login");

        if (IsLoggedIn())
        {
            GetLoginData();
        }
        else
        {
            LoginManager loginManager = LoginManager.getInstance();

            // The callback is registered on the shared manager before the login UI opens, so the
            // result delivered through onActivityResult finds a handler.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    GameActivity.Log.debug("Facebook - successful login");

                    // A successful login still needs a Graph request for the profile, so
                    // NativeLoginComplete is sent from GetLoginData rather than from here.
                    GetLoginData();
                }

                @Override
                public void onCancel()
                {
                    GameActivity.Log.debug("Facebook - Login was canceled");

                    NativeLoginComplete("", "Facebook login was canceled");
                }

                @Override
                public void onError(FacebookException exception)
                {
                    String errorMessage = exception.getMessage();

                    GameActivity.Log.debug("Facebook - Login error " + errorMessage);

                    NativeLoginComplete("", errorMessage);
                }
            });

            // Requests email, public profile and friends read permissions; GetAuthorizedFriends
            // depends on the friends permission.
            loginManager.logInWithReadPermissions(MainActivity, Arrays.asList("email", "public_profile", "user_friends"));
        }
    }

    /**
     * Clears the session if one is valid and calls NativeLogoutComplete in both branches, so
     * native code always gets a reply.
     */
    public void Logout()
    {
        GameActivity.Log.debug("Facebook - Logout ");

        if (IsLoggedIn())
        {
            LoginManager.getInstance().logOut();

            NativeLogoutComplete();
        }
        else
        {
            NativeLogoutComplete();
        }
    }

    /**
     ALLOWED FROM JAVA SIDE CALBACKS
     */
    public native void NativeFriendsReceived(String friendsJSONString, String errorMessage);

    /**
     * Implemented in native code; an empty error string marks success and an empty JSON string
     * marks absent data.
     */
    public native void NativeLoginComplete(String userJSONString, String error);

    public native void NativeLogoutComplete();

    public native void NativeShareComplete(String error, String title);

    public native void NativeUserFieldsReceived(String fields, String error);
    /**
     END ALLOWED FROM JAVA SIDE CALBACKS
     */

    public void OnCreate(Activity activity)
    {

    }

    /**
     * The lifecycle hooks do nothing; all work starts from the explicit calls in this class.
     */
    public void OnDestroy(Activity activity)
    {

    }

    public void OnPause(Activity activity)
    {

    }

    public void OnResume(Activity activity)
    {

    }

    public void OnStart(Activity activity)
    {

    }

    public void OnStop(Activity activity)
    {

    }

    /**
     * Decodes encoded image bytes such as PNG or JPEG and shows them as a user-generated photo
     * captioned with title. Decode failure, a dialog that cannot show photos and every callback
     * outcome each end in one NativeShareComplete call whose second argument is empty only on
     * success.
     */
    public void ShareImage(String title, byte data[])
    {
        GameActivity.Log.debug("Facebook - Share image");

        ShareDialog shareDialog = new ShareDialog(MainActivity);

        if (shareDialog != null)
        {
            // Registered before show, so the dialog result, routed through onActivityResult and
            // the shared CallbackManager, reaches this handler.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onSuccess(Sharer.Result result)
                {
                    GameActivity.Log.debug("Facebook - successfully shared image");

                    NativeShareComplete("", "");
                }

                @Override
                public void onCancel()
                {
                    GameActivity.Log.debug("Facebook - Sharing image was canceled");

                    NativeShareComplete("", "Sharing image was canceled");
                }

                @Override
                public void onError(FacebookException exception)
                {
                    String errorMessage = exception.getMessage();

                    GameActivity.Log.debug("Facebook - Sharing image error " + errorMessage);

                    NativeShareComplete("", errorMessage);
                }
            });

            // Checked before decoding, so no bitmap work is done when the dialog cannot present
            // photo content.
            if (ShareDialog.canShow(SharePhotoContent.class))
            {
                // decodeByteArray returns null for bytes it cannot decode, which is reported as a
                // share failure below; data must not be null.
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

                if (image != null)
                {
                    GameActivity.Log.debug("Facebook - bitmap generated");
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(image)
                            .setUserGenerated(true)
                            .setCaption(title)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    shareDialog.show(content);
                }
                else
                {
                    GameActivity.Log.debug("Facebook - Bitmap is not generated");

                    NativeShareComplete("", "Bitmap is not generated");
                }
            }
            else
            {
                GameActivity.Log.debug("Facebook - Share dialog can not show SharePhotoContent");

                NativeShareComplete("", "Share dialog can not show SharePhotoContent");
            }
        }
        else
        {
            GameActivity.Log.debug("Facebook - Share dialog is null");

            NativeShareComplete("", "Share dialog is null");
        }
    }

    /**
     * Shares link as the content URL through the share dialog; callback wiring and failure
     * reporting mirror ShareImage.
     */
    public void ShareLink(String title, String link, String quote)
    {
        GameActivity.Log.debug("Facebook - Share link");

        ShareDialog shareDialog = new ShareDialog(MainActivity);

        if (shareDialog != null)
        {
            GameActivity.Log.debug(title + link + quote);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onSuccess(Sharer.Result result)
                {
                    GameActivity.Log.debug("Facebook - successfully shared link");

                    NativeShareComplete("", "");
                }

                @Override
                public void onCancel()
                {
                    GameActivity.Log.debug("Facebook - Sharing link was canceled");

                    NativeShareComplete("", "Sharing link was canceled");
                }

                @Override
                public void onError(FacebookException exception)
                {
                    String errorMessage = exception.getMessage();

                    GameActivity.Log.debug("Facebook - Sharing link error " + errorMessage);

                    NativeShareComplete("", errorMessage);
                }
            });

            if (ShareDialog.canShow(ShareLinkContent.class))
            {
                ShareHashtag hashtag = new ShareHashtag.Builder()
                        .setHashtag(quote)
                        .build();

                // Uri.parse does not validate link, so a malformed string is passed on to the
                // dialog as is.
                ShareLinkContent content = new ShareLinkContent.Builder()
                         .setQuote(title)
                        .setContentUrl(Uri.parse(link))
                        .setShareHashtag(hashtag)
                         .build();

                 shareDialog.show(content);
            }
            else
            {
                GameActivity.Log.debug("Facebook - Share dialog can not show ShareLinkContent");

                NativeShareComplete("", "Share dialog can not show ShareLinkContent");
            }
        }
        else
        {
            GameActivity.Log.debug("Facebook - Share dialog is null");

            NativeShareComplete("", "Share dialog is null");
        }
    }

    /**
     * Must be called from the activity's onActivityResult; it is the only path by which login and
     * share results reach their registered callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
