/*
 * Brings the local listings directory up to date from a JSON array of zip descriptors, each
 * holding zipName, size and url. The constructor fixes which days count. run then fetches each
 * matching zip that is missing or short on disk, unpacks it into a folder named after it, prunes
 * entries dated before the first descriptor's day, and reports to the handler. Zip and folder
 * names are days in ddMMyyyy form, and isDateForDwonload, getDate and getStrDate all rely on that.
 */
package net.mirilio.bgtvguide.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the listing zips for the chosen dates, unpacks each one, removes older listings and then
 * sends DID_SUCCEED to the handler, or DID_FAIL if a download failed.
 */
public class DownloadListingsThread extends Thread {

    private Context mContext;
    Handler handler;
    JSONArray listingsJson;
    private ArrayList<Date> datesFroDownload;
    public static final int DID_SUCCEED = 0;
    public static final int DID_FAIL = 1;


    public DownloadListingsThread(Context context, Handler h, JSONArray listingsArr) {
        mContext = context;
        handler = h;
        listingsJson = listingsArr;
        datesFroDownload = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        datesFroDownload.add(today);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        datesFroDownload.add(cal.getTime());
        // Early in the morning also fetch yesterday's listings
        if (hour < 8){
            // cal sits on tomorrow here, so minus two lands on yesterday. At 07:30 the list is
            // today, tomorrow, yesterday; at 08:00 it is only today and tomorrow.
            cal.add(Calendar.DAY_OF_YEAR, -2);
            datesFroDownload.add(cal.getTime());
        }
    }

    @Override
    public void run(){
        File directory = mContext.getApplicationContext().getDir("listings", Context.MODE_PRIVATE);
        boolean failed = false;

        for (int i = 0; i < listingsJson.length(); i++) {
            try {
                JSONObject obj = (JSONObject) listingsJson.get(i);
                String zipName = obj.getString("zipName");
                // baseName names the unpack folder, so each day's zip and folder share one
                // ddMMyyyy name that clearOldListings can parse.
                String baseName = zipName.replace(".zip", "");
                long size = obj.getLong("size");
                String url = obj.getString("url");
                File file = new File(directory, zipName);
                // A zip is fetched only when its name matches one of the chosen days and the local
                // copy is absent or shorter than the advertised size. For example, 80,000 bytes on
                // disk against a size of 120,000 triggers a download; 120,000 on disk does not.
                if (isDateForDwonload(zipName) && checkIfToDownload(file, size)) {
                    // A failed download is not unpacked; the partial file is fetched again later.
                    if (!downloadListing(url, file)) {
                        failed = true;
                        continue;
                    }
                    String unzipLocation =directory.toString() + "/" + baseName + "/";
                    new Decompress(file.toString(),unzipLocation).unzip();
                }

            } catch (JSONException e) {
                // A malformed descriptor is skipped and does not mark the run as failed.
                e.printStackTrace();
            }
        }
        // Runs even when some entries failed to parse or download. DID_SUCCEED is sent only when
        // every chosen zip was downloaded.
        clearOldListings();
        handler.sendMessage(Message.obtain(handler, failed ? DID_FAIL : DID_SUCCEED));
    }

    private void clearOldListings() {
        try {
            // The first descriptor's day is the cutoff; an empty array throws here and nothing is
            // pruned.
            JSONObject obj = (JSONObject) listingsJson.get(0);
            String zipName = obj.getString("zipName");
            zipName = zipName.replace(".zip", "");
            Date filterDate = getDate(zipName);
            File directory = mContext.getDir("listings", Context.MODE_PRIVATE);
            String [] files = directory.list();
            for (int i = 0; i < files.length; i++) {
                File file = new File(directory, files[i]);
                if (file.isFile()){
                    zipName = file.getName();
                    zipName = zipName.replace(".zip", "");
                    Date date = getDate(zipName);
                    // Strictly before: files named for the cutoff day itself are kept.
                    if (date.getTime() < filterDate.getTime()) {
                        file.delete();
                    }

                } else {
                    String[] dirFiles = file.list();
                    zipName = file.getName();
                    Date date = getDate(zipName);
                    if (date.getTime() < filterDate.getTime()
                            && dirFiles != null) {
                        // Only direct children are deleted, then the folder; File.delete on the
                        // folder succeeds only once it is empty.
                        for (int j = 0; j < dirFiles.length; j++) {
                            File rmFile = new File(file, dirFiles[j]);
                            rmFile.delete();
                        }
                        file.delete();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean downloadListing(String fileUrl, File file) {
        try {
            // The target is created or emptied before connecting, so any later failure leaves it
            // short of the advertised size.
            FileOutputStream fileOutput = new FileOutputStream(file);

            URL url = new URL(fileUrl);

            //Open a connection to that URL.
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // HttpURLConnection throws FileNotFoundException here for a 404 and IOException for
            // other failures; both end in a false result.
            InputStream inputStream = urlConnection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0; //used to store a temporary size of the buffer
            while ( (bufferLength = inputStream.read(buffer)) != -1 ) {
                fileOutput.write(buffer, 0, bufferLength);
            }

            fileOutput.close();
            inputStream.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Boolean isDateForDwonload(String zipName) {
        for (int i = 0; i < datesFroDownload.size(); i++){
            // Case-insensitive match against the day formatted as ddMMyyyy plus ".zip".
            if (zipName.equalsIgnoreCase(getStrDate(datesFroDownload.get(i)) + ".zip")) {
                return true;
            }
        }
        return false;
    }

    private Boolean checkIfToDownload(File file, long size) {
        return (!file.exists()) || (file.length() < size);
    }

    private Date getDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the name does not parse as ddMMyyyy.
        return date;
    }

    private String getStrDate(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        // Formats in the device's default time zone, so the chosen days follow the phone's clock.
        return sdf.format(date);
    }
}
