/*
 * Binds a list of video lectures to rows that show the name, the published date, view, like,
 * dislike and comment counts, the length, the size and a thumbnail fetched in the background. The
 * thumbnail URL is built from a static server host, FtpUrl, which the videolecture/GetFTPDetail
 * request fills in. The constructor sends that request once while the host is still empty, and a
 * tap on any thumbnail sends it again. On a reply whose status is true, a tap opens
 * VideoPlayerActivity with the reply's URLs and the row's details. All static fields are shared by
 * every adapter, and the latest reply overwrites them.
 */
package com.valtefen.reporting.emp.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.reporting.R;
import com.valtefen.reporting.core.AsyncRequest;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

class VideoLectureAdapter extends ArrayAdapter<VideoDetail> {
    /**
     * Used to inflate rows, start the player activity and show toasts.
     */
    private final Context context;


    /**
     * The list passed in backs the adapter, and each row is drawn from its element at that
     * position.
     */
    VideoLectureAdapter(Context context, List<VideoDetail> values) {
        super(context, R.layout.video_list_item, values);
        this.context = context;
        // The thumbnail base comes from GetFTPDetail; until a reply has set it, it is asked for
        // here, and the rows are bound again with it.
        if (FtpUrl.equals(""))
            new AsyncRequest((jsonString, requestCode) -> {
                try {
                    // If the JSON is bad or dataObject.documentserverurl is missing, the exception
                    // is swallowed and FtpUrl stays empty, so the next adapter built sends the
                    // request again.
                    FtpUrl = new JSONObject(jsonString).getJSONObject("dataObject").getString("documentserverurl");
                    // Rebinds the visible rows so thumbnails bound earlier with an empty host are
                    // requested again with the new one.
                    notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }, context, "Get", null, null, 4).execute("videolecture/GetFTPDetail");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final VideoDetail item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; the holder stored in the tag
        // spares later calls the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.video_list_item, parent, false);
            holder = new ViewHolder();

            holder.textViewName = view.findViewById(R.id.textViewName);
            holder.textViewPublishedDate = view.findViewById(R.id.textViewPublishedDate);
            holder.textViewViews = view.findViewById(R.id.textViewViews);
            holder.textViewLike = view.findViewById(R.id.textViewLike);
            holder.textViewDisLike = view.findViewById(R.id.textViewDisLike);
            holder.textViewReports = view.findViewById(R.id.textViewReports);
            holder.textViewName = view.findViewById(R.id.textViewName);
            holder.textViewSize = view.findViewById(R.id.textViewSize);
            holder.textViewLength = view.findViewById(R.id.textViewLength);
            holder.imageViewPerson = view.findViewById(R.id.imageViewPerson);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // With a null item the row is returned without rebinding. The thumbnail URL uses the
        // static FtpUrl, which is assigned by the GetFTPDetail responses, so it is shared by every
        // row and adapter.
        if (item != null) {
            // Thumbnail; the tag names the one this row waits for, so a late download for a
            // recycled row is dropped.
            holder.imageViewPerson.setTag(item.getURLThumbNail());
            // A null or blank thumbnail name shows the placeholder without any download.
            if (item.getURLThumbNail() == null || item.getURLThumbNail().trim().equals(""))
                holder.imageViewPerson.setImageResource(R.drawable.novideo);
            else
                new DownloadImageTask(view.findViewById(R.id.imageViewPerson)).execute("http://" + FtpUrl + "/data/" + item.getURLThumbNail());

            // Play Video.
            holder.imageViewPerson.setOnClickListener(view1 -> {
                        AsyncRequest asyncRequest2 = new AsyncRequest((jsonString, requestCode) -> {
                            try {
                                JSONObject jsonObject1 = new JSONObject(jsonString);
                                // A status of true leads to playback or a toast, a status of false
                                // does nothing, and a reply without status shows its Message, if
                                // any.
                                if (jsonObject1.has("status")) {
                                    if (jsonObject1.getBoolean("status")) {
                                        JSONObject jsonObject = jsonObject1.getJSONObject("dataObject");

                                        // getString throws on a missing key, so the keys read
                                        // before it keep their new values and the catch block runs
                                        // without starting the activity.
                                        videourl = jsonObject.getString("videoUrl");
                                        audioUrl = jsonObject.getString("audioUrl");
                                        alternatevideourl = jsonObject.getString("alternatevideoUrl");
                                        // Overwriting FtpUrl here also changes the host for
                                        // thumbnails bound afterwards.
                                        FtpUrl = jsonObject.getString("documentserverurl");
                                        UserID = jsonObject.getString("documentserveruserid");
                                        Password = jsonObject.getString("documentserverpassword");
                                        liveclassurl = jsonObject.getString("liveclassurl");

                                        // The stream URLs come from the reply; the row supplies
                                        // only the metadata, and a null video file name ends with
                                        // a toast.
                                        if (item.getVideoURL() != null) {
                                          Intent intent1=new Intent(context, VideoPlayerActivity.class) ;
                                            intent1.putExtra("liveclassurls", liveclassurl);
                                            intent1.putExtra("audiourl", audioUrl);
                                            intent1.putExtra("alternateurl", alternatevideourl);
                                            intent1.putExtra("videourl", videourl);
                                            intent1.putExtra("isliveclassa",item.isLiveClass());
                                            intent1.putExtra("VideoLectureID", item.getVideoLectureID());
                                            intent1.putExtra("gettopicname", item.getTopic());
                                            intent1.putExtra("videofilename", item.getVideoURL());
                                            intent1.putExtra("videoname", item.getName());
                                            intent1.putExtra("publishon", item.getPublishedOn());
                                            intent1.putExtra("likes", item.getLikes());
                                            intent1.putExtra("dislike", item.getDislikes());
                                            intent1.putExtra("totalview", item.getTotalViews());
                                            intent1.putExtra("totalreports", item.getCommentCount());
                                            intent1.putExtra("uploadedby", item.getUploadedBy());
                                            intent1.putExtra("flag","A");
                                          context.startActivity(intent1);

                                        } else
                                            Toast.makeText(context, "Video not available.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (jsonObject1.has("Message")) {
                                        Toast.makeText(getContext(), jsonObject1.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) {
                                // An unparsable reply that contains the literal not-found message
                                // gets a fixed toast; any other failure shows the exception
                                // message.
                                if (jsonString.contains("{\"Message\":\"Data not found !\"}")) {
                                    Toast.makeText(getContext(), "Data not found", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, getContext(), "Get", null, "", 4);
                        asyncRequest2.execute("videolecture/GetFTPDetail");
                    }
            );

            // Published Date
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

            holder.textViewName.setText(item.getName());
            // An empty value or "N/A" is shown as "N/A"; anything else goes through Date.parse and
            // is then reformatted.
            if (Objects.equals(item.getPublishedOn(), "") || Objects.equals(item.getPublishedOn(), "N/A"))
                holder.textViewPublishedDate.setText("N/A");
            else
                holder.textViewPublishedDate.setText(sdf.format(Date.parse(item.getPublishedOn())));

            holder.textViewViews.setText(String.valueOf(item.getTotalViews()));
            holder.textViewLike.setText(String.valueOf(item.getLikes()));
            holder.textViewDisLike.setText(String.valueOf(item.getDislikes()));
            holder.textViewReports.setText(String.valueOf(item.getCommentCount()));
            // For example, a length of 12 is shown as "12 min".
            holder.textViewLength.setText(item.getLengthInMinutes() + " min");

            // A size of "25" with unit "MB" is shown as "25 MB"; an empty size is shown as "NA".
            if (!Objects.equals(item.getSize(), ""))
                holder.textViewSize.setText(item.getSize() + " " + item.getSizeUnit());
            else
                holder.textViewSize.setText("NA");
        }
        return view;
    }

    /**
     * Holds the row's views so a recycled row can be rebound without looking them up again.
     */
    private static class ViewHolder {
        TextView textViewName, textViewPublishedDate, textViewViews, textViewLike, textViewDisLike, textViewReports,
                textViewSize, textViewLength;
        ImageButton imageButtonDetail;
        ImageView imageViewPerson;
    }

    /**
     * Downloads one thumbnail off the main thread and places it only if the row still wants that
     * image.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Object thumbNail;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // The tag is read at construction, so the caller must set it first, as getView does.
            thumbNail = bmImage.getTag();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;

            // Any network or stream exception is printed and leaves the bitmap null; a stream that
            // BitmapFactory cannot decode also yields null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The row was recycled for another item while downloading, so this result is
            // discarded.
            if (!Objects.equals(thumbNail, bmImage.getTag()))
                return;
            // A failed download shows the same placeholder as a row without a thumbnail.
            if (result != null)
                bmImage.setImageBitmap(result);
            else
                bmImage.setImageResource(R.drawable.novideo);
        }
    }

    /**
     * Set from the latest successful GetFTPDetail reply in the click handler and shared by every
     * row and adapter.
     */
    private static String videourl = "";
    private static String liveclassurl;
    private static String alternatevideourl;

    /**
     * Starts empty; the constructor treats an empty value as not yet fetched.
     */
    private static String FtpUrl = "";
    private static String UserID = "";
    private static String Password = "";
    private static String audioUrl;

}
