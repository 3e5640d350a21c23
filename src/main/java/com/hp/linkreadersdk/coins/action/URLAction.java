/*
 * Coin action that opens a web link. It starts a MIME type lookup as soon as it is built, so the
 * type is often known by the time the user triggers the action. performAction and the lookup
 * callbacks meet under mimeTypeLock, and whichever arrives second runs performURLAction. That
 * method chooses a typed viewer, the web view or a plain view intent, and falls back to
 * downloading the file when no app resolves the link.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.activity.WebViewActivity;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.resolver.mime.MimeTypeHelper;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolveTask;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.hp.linkreadersdk.utils.ConnectionState;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;
import com.hp.linkreadersdk.utils.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class URLAction extends CoinAction {
  private static final Pattern HTTP_OR_HTTPS_REGEX = Pattern.compile("^(http|https)://.+");

  private ProgressDialog progressDialog;

  /**
   * Guards mimeType, mimeTypeResolveFailed and userRequestedCoinAction, which are shared between
   * performAction and the lookup callbacks.
   */
  private final Lock mimeTypeLock = new ReentrantLock();
  private String mimeType;
  private boolean mimeTypeResolveFailed = false;
  /**
   * Set when the user triggers the action before the lookup finishes; it tells the callback to
   * complete the action itself.
   */
  private boolean userRequestedCoinAction = false;

  @Inject
  ConnectionState connectionState;

  @Inject
  MimeTypeResolver mimeTypeResolver;

  @Inject
  Downloader fileDownloader;

  public URLAction(PayoffAction payoffAction, Activity context) {
    super(payoffAction, context);
    String url = payoffAction.getData().getURL();
    if (!HTTP_OR_HTTPS_REGEX.matcher(url).matches()) {
      // Only prepend http if the are no https or http protocols defined
      url = String.format("http://%s", url);
      payoffAction.getData().setURL(url);
    }
    resolveMimeType(url);
  }

  private void showProgressDialog() {
    Activity activity = getContext();
    if(activity != null && !activity.isFinishing()) {
      progressDialog = new ProgressDialog(activity);
      progressDialog.setTitle(activity.getString(R.string.please_wait));
      progressDialog.setMessage(activity.getString(R.string.loading_action));
      progressDialog.show();
    }
  }

  private void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // Clearing the field makes a repeated call a no-op, since both the download path and its
    // callbacks dismiss.
    progressDialog = null;
  }

  @Override
  protected void performAction() throws CoinError.CoinUnexpectedError, CoinError.CoinNetworkError {
    // Connectivity is checked first, so an offline device gets a network error even when the
    // payoff is malformed.
    if (!connectionState.isOnline()) {
      throw CoinError.coinNetworkError(payoffAction);
    }

    if (payoffAction == null || payoffAction.getData() == null) {
      throw CoinError.coinUnexpectedError(payoffAction);
    }
    mimeTypeLock.lock();
    try {
      // While the lookup is pending, this shows a wait dialog and leaves the rest to the callback.
      // After success or failure it acts at once; after a failure mimeType is still null.
      if (mimeType == null && !mimeTypeResolveFailed) {
        showProgressDialog();
        userRequestedCoinAction = true;
      } else {
        performURLAction();
      }
    } finally {
      mimeTypeLock.unlock();
    }
  }

  private void resolveMimeType(String url) {
    new MimeTypeResolveTask(url, new MimeTypeResolveTask.Listener() {
      @Override
      public void onError(Exception exception) {
        mimeTypeLock.lock();
        try {
          mimeTypeResolveFailed = true;
          // A failed lookup still opens the URL if the user is waiting, just without a known type.
          if (userRequestedCoinAction) {
            performURLAction();
          }
        } catch (CoinError.CoinUnexpectedError e) {
          Log.e("LIVELINK_SDK", "performing URLAction", e);
        } finally {
          mimeTypeLock.unlock();
        }
      }

      @Override
      public void onSuccess(String url, String mimeType) {
        mimeTypeLock.lock();
        try {
          URLAction.this.mimeType = mimeType;
          if (userRequestedCoinAction) {
            performURLAction();
          }
        } catch (CoinError.CoinUnexpectedError e) {
          Log.e("LIVELINK_SDK", "performing URLAction", e);
        } finally {
          mimeTypeLock.unlock();
        }
      }
    }, mimeTypeResolver).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  private void performURLAction() throws CoinError.CoinUnexpectedError {
    dismissProgressDialog();
    try {
      Uri uri = Uri.parse(payoffAction.getData().getURL());
      final Intent intent = createIntent(uri);
      // No activity matches the built intent, so the file is downloaded first. The same intent is
      // then reused with the local URI and the resolved type.
      if (intent.resolveActivity(getContext().getPackageManager()) == null) {
        showProgressDialog();
        fileDownloader.downloadFile(getContext(), uri, new Downloader.Listener() {
          @Override
          public void onFinish(Uri uri) {
            dismissProgressDialog();
            intent.setDataAndType(uri, mimeType);
            try {
              getContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {
              Activity activity = getContext();
              if(!activity.isFinishing()) {
                Toast.makeText(activity,
                    activity.getResources().getString(R.string.downloaded_file,
                        uri.getLastPathSegment()), Toast.LENGTH_SHORT).show();
              }
              Log.i("LIVELINK_SDK", "Device doesn't have any app to open " + mimeType + " files");
            }
          }

          @Override
          public void onError(Exception e) {
            dismissProgressDialog();
            if(!getContext().isFinishing()) {
              Toast.makeText(getContext(), getContext().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
          }
        });
      } else {
        getContext().startActivity(intent);
      }
    } catch (final ActivityNotFoundException e) {
      throw CoinError.coinUnexpectedError(e.getMessage());
    }
  }

  private Intent createIntent(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.putExtra(Intent.EXTRA_TITLE, payoffAction.getLabel());
    // Non-HTML types are set together with the data so that viewers registered for that type can
    // match. HTML or an unknown type falls through to the branches below.
    if (mimeType != null && !MimeTypeHelper.isHtml(mimeType)) {
      // If is not html, set the data together with the mimeType as type for the intent to work
      intent.setDataAndType(uri, mimeType);
    } else {
      // When the preference enables it, HTML opens in WebViewActivity; that intent is a new one,
      // so it carries no EXTRA_TITLE.
      if(MimeTypeHelper.isHtml(mimeType) && LinkReaderPreferences.useWebViewForCoins(getContext())) {
        Intent webViewIntent = new Intent(getContext(), WebViewActivity.class);
        webViewIntent.setData(uri);
        return webViewIntent;
      } else {
        intent.setData(uri);
      }
    }

    return intent;
  }
}
