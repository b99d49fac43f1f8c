/*
 * Looks up one Instagram post by its short code and shows its image and caption, with a download
 * button for videos. Construction builds a loading dialog and calls checkPermissions, which runs
 * fetchPost once storage access is granted or not needed. fetchPost queries on a background
 * thread, and the callbacks close the loading dialog and show a toast or the post, mostly via
 * runOnUiThread. For a carousel post with no slide chosen, a prompt stores a zero-based slideIndex
 * and calls checkPermissions again, so the second query picks that slide.
 */
package ir.ixnotix.followerstation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialogs.Dialog;

import com.squareup.picasso.Picasso;

import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;
import io.nivad.iab.Instagram.UtilAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostViewer {

   /**
    * downloadDialog is set by DownloadClickListener and dismissed by the cancel, success and error
    * handlers of a download.
    */
   Dialog loadingDialog, postDialog, continueDialog, downloadDialog;
   Activity activity;
   String mediaCode;

   ImageView postImage;
   ImageView videoIcon;
   TextView captionView;

   Button copyButton;
   Button downloadButton;

   EditText slideInput;
   /**
    * Zero-based carousel slide to show; -1 means none has been chosen yet, which makes a carousel
    * response open the slide prompt.
    */
   int slideIndex = -1;

   public PostViewer(Activity activity, String mediaCode) {
      this.activity = activity;
      this.mediaCode = mediaCode;

      if (Application.isEnglish()) {
         loadingDialog = new Dialog.DialogBuilder(activity)
                 .content("Please Wait ...")
                 .progress(true, 0)
                 .cancelable(false)
                 .build();
      }else {
         loadingDialog = new Dialog.DialogBuilder(activity)
            .content("لطفا صبر کنید ...")
            .progress(true, 0)
            .cancelable(false)
            .build();
      }

      // Starts the lookup right away, or asks for storage permission first.
      checkPermissions();
   }

   /**
    * isVideo is the text "true" or "false"; videoURL is used only when it is "true".
    */
   private void showPost(final String imageURL, String caption, String isVideo, final String videoURL) {
      postDialog = new Dialog.DialogBuilder(activity)
         .customView(R.layout.post_dialog, true)
         .show();

      postImage   = postDialog.findViewById(R.id.postImg);
      videoIcon   = postDialog.findViewById(R.id.videoIcon);
      captionView = postDialog.findViewById(R.id.postText);

      copyButton = postDialog.findViewById(R.id.copyText);
      downloadButton = postDialog.findViewById(R.id.downloadMedia);


      if(Application.isEnglish()){
         // fetchPost puts this Persian placeholder in place of an empty caption, so in English it
         // is swapped for a readable one.
         if (caption.contains("این پست بدون متن می باشد.")){
            caption = "Empty Text";
         }
         copyButton.setText("Copy Text");
         downloadButton.setText("Download");
      }else {
         copyButton.setText("کپی کردن متن");
         downloadButton.setText("دانلود مدیا");
      }

      // The listener needs an effectively final copy because caption is reassigned above.
      final String captionText = caption;
      copyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.Copy(captionText);
         }
      });

      captionView.setText(caption);
      // Any exception from starting the image load is only logged, so the rest of the dialog is
      // still filled in.
      try {
         Picasso.get().load(imageURL).into(postImage);
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (isVideo.equals("true")) {
         videoIcon.setVisibility(View.VISIBLE);
         // The listener downloads the video file, not the preview image.
         downloadButton.setOnClickListener(new DownloadClickListener(this, videoURL));


      } else {
         videoIcon.setVisibility(View.GONE);
         downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Images are not downloaded here; the button opens the full-size image screen with
               // its URL in the "Img" extra.
               Intent viewImage = new Intent(activity, FullScreenImage.class);
               viewImage.putExtra("Img", imageURL);
               activity.startActivity(viewImage);
               activity.overridePendingTransition(R.anim.catalog_in,R.anim.catalog_out);
            }
         });
      }
   }

   public static String getUrlName(String link) {
      String last;
      // A last segment that is only a query string follows the code's own slash.
      if (link.split("/")[link.split("/").length - 1].startsWith("?")) {
         last = (link.split("/")[link.split("/").length - 2]);
      } else {
         last = (link.split("/")[link.split("/").length - 1]);
      }
      if (last.contains("?")) {
         last = last.replace("?", ",");
         String[] parts = last.split(",");
         last = parts[0];
      }
      return last;
   }

   public static String getFileName(String url) {
      String filename;
      // drop the query string before taking the last path segment
      url = url.replace("?", "Ç");
      if (url.contains("Ç")) {
         filename = url.split("Ç")[0].split("/")[url.split("Ç")[0].split("/").length - 1];
      } else {
         filename = url.split("/")[url.split("/").length - 1];
      }

      filename = filename.replace("%20", " ");
      return filename;
   }


   /**
    * Asks for the carousel slide number; the user types it counting from 1 and slideIndex stores
    * it minus one.
    */
   public void showSlidePrompt() {
      String message = Application.isEnglish() ? "Continue" : "ادامه";
      continueDialog = new Dialog.DialogBuilder(activity)
         .customView(R.layout.input_dialog, false)
         .positiveText(message)
         .callback(new Dialog.DialogCallback() {
            @Override
            public void onPositive(Dialog dialog) {

               // An empty entry leaves slideIndex unchanged and this branch does not dismiss the
               // prompt, so the user can try again.
               if (slideInput.getText().toString().equals("")) {
                  if(Application.isEnglish()){
                     slideInput.setHint("Please Insert Number Slide");
                  }else {
                     MainActivity.Toast(activity, "وارد کردن شماره اسلایدر الزامیست");
                  }
               } else {
                  // Example: typing 3 sets slideIndex to 2, which later selects carousel_media[2].
                  // Typing 0 gives -1, which a carousel post treats as not chosen, so the prompt
                  // appears again.
                  slideIndex = Integer.parseInt(slideInput.getText().toString()) - 1;
                  continueDialog.dismiss();
                  // Runs the whole lookup again; the response is fetched anew rather than reused.
                  checkPermissions();
               }
            }
         })
         .show();

      slideInput = continueDialog.findViewById(R.id.inputDialogEditText);
      // slideInput is looked up right after show() and before any click, since onPositive reads
      // it.
      slideInput.setInputType(InputType.TYPE_CLASS_NUMBER);

      if(Application.isEnglish()){
         slideInput.setHint("Please Insert Number Slide");
      }else {
         slideInput.setHint("عدد اسلاید مد نظر را وارد کنید");
      }
   }

   /**
    * Both storage permissions are requested together with request code 1 whenever either is
    * missing, and then this method returns without fetching. Below API 23 runtime grants do not
    * apply, so it fetches directly.
    */
   public void checkPermissions(){
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

         } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

         }else {
            fetchPost();
         }
      } else {
         fetchPost();
      }
   }

   /**
    * Shows the loading dialog and then queries on a new thread. Each callback path closes that
    * dialog, since the user cannot cancel it.
    */
   public void fetchPost(){
      loadingDialog.show();
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               // The short code is converted with UtilAPI.fromCode and passed as text to the
               // search.
               InstagramAPI.getInstagramAPi().searchMediaWithID(activity, String.valueOf(UtilAPI.fromCode(mediaCode)), new ResAPI() {
                  @Override
                  public void Error() {
                     Log.i("PostViewer", "nst 2");
                     activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           loadingDialog.dismiss();
                           if(Application.isEnglish()) {
                              MainActivity.Toast(activity, "There is no such post !");
                           }else {
                              MainActivity.Toast(activity, "این پست وجود ندارد یا لینک اشتباهی را وارد نمودید، لطفاً در وارد نمودن لینک دفت نمائید.");
                           }
                        }
                     });
                  }

                  @Override
                  public void Exception() {
                     Log.i("PostViewer", "nst");
                     activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           loadingDialog.dismiss();
                           if(Application.isEnglish()) {
                              MainActivity.Toast(activity, "There is no such post !");
                           }else {
                              MainActivity.Toast(activity, "این پست وجود ندارد یا لینک اشتباهی را وارد نمودید، لطفاً در وارد نمودن لینک دفت نمائید.");
                           }
                        }
                     });
                  }

                  @Override
                  public void Fail(String response) {
                     // The response is handled here only when handleLoginRequired returns true;
                     // otherwise only the loading dialog is closed.
                     if(Application.handleLoginRequired(activity, response)) {
                        Log.i("PostViewer", response);
                        activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              loadingDialog.dismiss();
                              if(Application.isEnglish()) {
                                 MainActivity.Toast(activity, "There is no such post !");
                              }else {
                                 MainActivity.Toast(activity, "این پست وجود ندارد یا لینک اشتباهی را وارد نمودید، لطفاً در وارد نمودن لینک دفت نمائید.");
                              }
                           }
                        });
                     } else {
                        loadingDialog.dismiss();
                     }
                  }

                  @Override
                  public void Successful(final String response) {
                     // When handleLoginRequired returns false, only the loading dialog is closed
                     // and the response is not parsed.
                     if(Application.handleLoginRequired(activity, response)) {
                        activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              try {
                                 JSONObject jsonObject = new JSONObject(response);
                                 // Only the first entry of items is used.
                                 jsonObject = jsonObject.getJSONArray("items").getJSONObject(0);

                                 JSONObject current = null;

                                 // a carousel post needs the slide number first
                                 if (jsonObject.getInt("media_type") == 8 && slideIndex == -1) {
                                    // The prompt reruns the lookup later, so no post is shown on
                                    // this pass.
                                    loadingDialog.dismiss();
                                    showSlidePrompt();
                                 } else {


                                    // A post with carousel_media uses the chosen slide even if
                                    // media_type is not 8. If slideIndex is still -1 or past the
                                    // end, getJSONObject throws and the slide-missing toast ends
                                    // this pass.
                                    if(jsonObject.has("carousel_media")) {
                                       try {
                                          JSONArray carouselMedia = jsonObject.getJSONArray("carousel_media");
                                          current = carouselMedia.getJSONObject(slideIndex);
                                       } catch (JSONException e) {
                                          e.printStackTrace();
                                          loadingDialog.dismiss();
                                          MainActivity.Toast(activity, "اسلاید مد نظر وجود ندارد !");
                                          return;
                                       }
                                    }else {
                                       current = jsonObject;
                                    }

                                    // The image comes from the first candidate of the chosen slide
                                    // or post; a missing key throws to the outer catch and the
                                    // wrong-link toast.
                                    String imageURL = current.getJSONObject("image_versions2").
                                            getJSONArray("candidates").getJSONObject(0).getString("url");

                                    String videoURL = "";

                                    // A missing video_versions array leaves videoURL empty, which
                                    // marks the item as an image.
                                    try {
                                       videoURL = current.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                    } catch (Exception e) {
                                       e.printStackTrace();
                                    }
                                    String caption = "";
                                    try {
                                       // The caption is read from the post, not the slide, so
                                       // every slide shows the same text.
                                       caption = jsonObject.getJSONObject("caption").getString("text");
                                    } catch (Exception e) {
                                       e.printStackTrace();
                                    }
                                    if (caption.isEmpty()) {
                                       caption = "این پست بدون متن می باشد.";
                                    }
                                    String videoFlag = "true";

                                    if (videoURL.equals("")) {
                                       videoFlag = "false";

                                    }

                                    showPost(imageURL, caption, videoFlag, videoURL);
                                    loadingDialog.dismiss();

                                 }

                              } catch (Exception e) {
                                 // Any other parse failure, such as an empty items array or a
                                 // missing image key, lands here.
                                 e.printStackTrace();
                                 loadingDialog.dismiss();
                                 if (Application.isEnglish()) {
                                    MainActivity.Toast(activity, "Wrong Link Or Page Is Private !");
                                 } else {
                                    MainActivity.Toast(activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                 }
                              }
                           }
                        });
                     } else {
                        loadingDialog.dismiss();
                     }
                  }
               });
            } catch (final Exception e) {
               // Exceptions thrown while starting the request, before any callback runs, are
               // reported on the UI thread.
               e.printStackTrace();
               activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     loadingDialog.dismiss();
                     if (Application.isEnglish()) {
                        MainActivity.Toast(activity, "page is pv !");
                     } else {
                        MainActivity.Toast(activity, "پیج مورد نظر قفل میباشد");
                     }
                  }
               });
            }
         }
      }).start();

   }
}
