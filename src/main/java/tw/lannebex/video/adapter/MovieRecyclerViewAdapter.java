/*
 * Binds a list of movie items to grid or single-column rows, each showing a cover, a title, a
 * category, a date and a code, with text passed through the main activity's s2t converter when
 * isTW is set. Covers go through the inner ImageUtils loader. It first looks for a JPEG file on
 * disk named by the MD5 of the cover name. On a miss it downloads on a pool of three threads,
 * saves the file, and reposts display on the main thread so that the second pass finds the file. A
 * per-view map of the latest requested URL keeps recycled rows from showing a cover that arrives
 * late. Row taps reach the listener as "mov_view", and the favourite badge opens a confirm dialog
 * before sending "cancelFavMov" or "addFavMov".
 */
package tw.lannebex.video.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;
import tw.lannebex.video.fragment.MovieFragment;
import tw.lannebex.video.utils.Md5Utils;

/**
 * {@link RecyclerView.Adapter} that can display a {@link MovieFragment.DummyItem} and makes a call to the
 * specified {@link MovieFragment.OnMovieListFragmentInteractionListener}.
 */
public class MovieRecyclerViewAdapter extends RecyclerView.Adapter<MovieRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until the first row is bound, because it needs the context captured in
     * onCreateViewHolder.
     */
    public ImageUtils IU;
    private final List<MovieFragment.DummyItem> mItems;
    private final MovieFragment.OnMovieListFragmentInteractionListener mListener;
    private Context context;
    private MainActivity mMainActivity ;
    public Bitmap mIcon_val;
    /**
     * 1 selects the single-column row layout and any other value the grid layout; the constructor
     * always overwrites this default.
     */
    public int mColumnCount = 3 ;
    /**
     * When true, titles, categories and dialog messages go through the main activity's s2t
     * converter before they are shown.
     */
    private boolean isTW = false;
    /**
     * Sent as the user-agent and Referer headers of every cover download.
     */
    public String def_agent = "";
    public String def_referer="";

    /**
     * Keeps the list by reference, so later changes to it appear only after the caller notifies
     * the adapter.
     */
    public MovieRecyclerViewAdapter(List<MovieFragment.DummyItem> items, MovieFragment.OnMovieListFragmentInteractionListener listener, MainActivity gMainActivity,boolean gisTW,int mColumnCount,String gdef_agent,String gdef_referer) {
        mItems = items;
        mListener = listener;
        isTW = gisTW;
        def_agent = gdef_agent;
        def_referer = gdef_referer;
        this.mColumnCount = mColumnCount;
        mMainActivity = gMainActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // The two layouts need not contain the same ids; findViewById returns null for missing
        // ones, which is why msn, classname and SPCode are null-checked when binding.
        if(mColumnCount == 1){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_movie_one, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_movie, parent, false);
        }


        // Binding, the loader and the dialog all use this context, so it must be set by at least
        // one onCreateViewHolder call before any bind; it holds the latest parent's context.
        context = parent.getContext();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry leaves the recycled row showing whatever it showed before.
        if (mItems.get(position) != null) {
            holder.mItem = mItems.get(position);
            String url_str = mItems.get(position).cover ;


            // Only favourites show the badge, which is styled as a remove button: selected state,
            // "-" text and white colour.
            if(holder.mItem.is_fav){

                holder.t_cancel_fav.setSelected(true);
                holder.t_cancel_fav.setText("-");
                holder.t_cancel_fav.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                holder.t_cancel_fav.setVisibility(View.VISIBLE);

                holder.t_cancel_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // holder.mItem is read at tap time, so the dialog names the item the
                            // row shows now, not the item bound when the listener was set.
                            if (holder.mItem.is_fav) {
                                // 从最爱影片移除
                                getAlertDialog("", "从最爱影片移除[" + holder.mItem.SPName + "]?", "好", "不好",holder.mItem);

                            } else {
                                // 从最爱影片增加
                                getAlertDialog("", "最爱影片加入[" + holder.mItem.SPName + "]?", "好", "不好",holder.mItem);
                            }

                        }
                    }
                });

            } else {
                // A reused row may have shown a favourite
                holder.t_cancel_fav.setVisibility(View.GONE);
            }

            // The cell size comes from the item, and the cover and its image use 10 px less on
            // each axis; for example, a 300x400 cell gets a 290x390 rounded cover.
            holder.ll_mov_cover.getLayoutParams().width = mItems.get(position). c_width;
            holder.ll_mov_cover.getLayoutParams().height = mItems.get(position). c_height;

            // One loader serves every row
            if (IU == null) {
                IU = new ImageUtils(context);
            }
            // Mode 2 paints the cover as the layout's background instead of an ImageView image;
            // the cover string serves both as the download URL and as the disk-cache name.
            IU.display( 2 ,null,holder.mCoverView, url_str ,mItems.get(position).cover,mItems.get(position). c_width - 10, mItems.get(position).c_height- 10,this.def_agent,this.def_referer );

            holder.mCoverView.getLayoutParams().width = mItems.get(position). c_width - 10;
            holder.mCoverView.getLayoutParams().height = mItems.get(position).c_height- 10;

            if (holder.msn != null) {
                // id is a decimal string shown plus one, so "4" appears as 5; a non-numeric id
                // makes Integer.valueOf throw NumberFormatException.
                holder.msn.setText(String.valueOf(Integer.valueOf(mItems.get(position).id) + 1));
            }


            if (isTW) {
                if (holder.classname != null) {
                    holder.classname.setText(mMainActivity.jChineseConvertor.s2t(mItems.get(position).classname));

                }
                holder.SPNameView.setText(mMainActivity.jChineseConvertor.s2t(mItems.get(position).SPName));
            } else {

                if (holder.classname != null) {
                    holder.classname.setText(mItems.get(position).classname);
                }
                holder.SPNameView.setText(mItems.get(position).SPName);
            }

            holder.StartDate.setText(mItems.get(position).StartDate);

            if (holder.SPCode != null) {
                holder.SPCode.setText(mItems.get(position).SPCode);
            }

            // Replaced on every bind; the tap reports holder.mItem as it is at that moment.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onMovieListFragmentInteraction("mov_view", holder.mItem);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted as well; onBindViewHolder skips them.
        return mItems.size();
    }

    /**
     * Looks up each child view once per inflated row, and a field is null where the layout lacks
     * that id. mItem is the item most recently bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView msn;
        public final LinearLayout ll_mov_cover;
        public final LinearLayout mCoverView;
        public final LinearLayout ll_Av;
        public final TextView t_cancel_fav;
        public final TextView SPNameView;
        public final TextView classname;
        public final TextView StartDate;
        public final TextView SPCode;
        public MovieFragment.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ll_mov_cover = (LinearLayout) view.findViewById(R.id.ll_mov_cover);
            mCoverView = (LinearLayout) view.findViewById(R.id.mov_cover);
            ll_Av = (LinearLayout) view.findViewById(R.id.ll_Av);

            t_cancel_fav = (TextView) view.findViewById(R.id.t_cancel_fav);
            msn = (TextView) view.findViewById(R.id.t_sn);
            SPNameView = (TextView) view.findViewById(R.id.content);
            classname = (TextView) view.findViewById(R.id.t_classname);
            StartDate = (TextView) view.findViewById(R.id.t_StartDate);
            SPCode = (TextView) view.findViewById(R.id.SPCode);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + SPNameView.getText() + "'";
        }
    }

    /**
     * Builds and shows a two-button dialog on the stored context. The title is used as given, and
     * only the message is converted when isTW is set.
     */
    private void getAlertDialog(String title, String message, String btn_ok_title, String btn_cencel_title, final MovieFragment.DummyItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage( (isTW) ? mMainActivity.jChineseConvertor.s2t(message) : message);

        builder.setPositiveButton(btn_ok_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // mListener needs no check here because the only caller opens the dialog only when
                // the listener is set. is_fav is read when the button is pressed.
                if (item.is_fav) {
                    mListener.onMovieListFragmentInteraction("cancelFavMov", item);


                } else {
                    mListener.onMovieListFragmentInteraction("addFavMov", item);
                }
            }
        });
        // The negative button does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(btn_cencel_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // 创建对话框并且显示出来
        builder.create();
        builder.show();
    }
    /**
     * Loads covers from a disk file or from the network. Pool threads and the main thread share
     * mTags, which is why the map is synchronized; views are painted only on the main thread.
     */
    class ImageUtils {
        private Context mContext;
        private LruCache<String, Bitmap> mCaches;
        private ExecutorService mPool;
        private Handler mHandler;
        /**
         * Holds one entry per view that has been displayed, overwritten by each later display call
         * for that view.
         */
        private Map<View, String> mTags = Collections.synchronizedMap(new LinkedHashMap<View, String>());

        public ImageUtils(Context context) {
            mContext = context;
            if (mCaches == null) {
                // The memory budget is in bytes: an eighth of the heap's currently free memory, so
                // 16 MB free gives 2 MB. If that is not positive, it falls back to a sixteenth of
                // the maximum heap.
                int maxSize = (int) (Runtime.getRuntime().freeMemory() / 8);
                if (maxSize <= 0) maxSize = (int) (Runtime.getRuntime().maxMemory() / 16);
                mCaches = new LruCache<String, Bitmap>(maxSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Counts each bitmap in bytes to match the budget; a 290x390 ARGB_8888
                        // bitmap has 1160-byte rows and weighs 452,400 bytes.
                        return value.getRowBytes() * value.getHeight();
                    }
                };
            }
            if (mHandler == null) {
                // Handler() binds to the looper of the constructing thread, which is the main
                // thread here because binding runs there, so posted view updates run on it.
                mHandler = new Handler();
            }
            if (mPool == null) {
                // At most three downloads run at once per instance. Further ones queue.
                // A thread idle for 30 s ends, so a loader that is done with leaves none behind
                ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                pool.allowCoreThreadTimeOut(true);
                mPool = pool;
            }
        }

        /**
         * userMethod 1 sets iv's image and any other value sets ll's background; the view that is
         * not used may be null. A disk hit paints the view directly, so this must run on the main
         * thread.
         */
        public void display(int userMethod, ImageView iv, LinearLayout ll, String url, String img_name, int c_width, int c_height,String def_agent,String def_referer) {

            // Records the latest URL asked for per view (the ImageView, or in mode 2 the layout), so
            // a finished download repaints only if it is still the latest.
            mTags.put(iv != null ? iv : ll, url);
            // 判断本地缓存
            Bitmap bitmap2 = loadFromLocal(url, img_name);
            // A disk hit is scaled and rounded again every time it is shown.
            if (bitmap2 != null) {

                if (userMethod == 1) {
                    iv.setImageBitmap(creataBitmap(bitmap2, c_width, c_height));
                } else {
                    BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources(), creataBitmap(bitmap2, c_width, c_height));
                    ll.setBackground(bgDrawable);
                }

                return;
            }
            // 网络获取
            loadFromNet(userMethod, iv, ll, url, img_name, c_width, c_height,def_agent,def_referer);
        }

        private void loadFromNet(int userMethod, ImageView iv, LinearLayout ll, String url, String img_name, int c_width, int c_height,String def_agent,String def_referer) {
            mPool.execute(new LoadImageTask(userMethod, iv, ll, url, img_name, c_width, c_height,def_agent,def_referer));
        }

        /**
         * Holds every display argument so the task can repeat the display call with them once the
         * file is saved.
         */
        private class LoadImageTask implements Runnable {
            private int useMethod;
            private ImageView iv;
            private LinearLayout ll;
            private String url;
            private String img_name;
            private int c_width;
            private int c_height;
            private String def_agent;
            private String def_referer;
            public LoadImageTask(int userMethod, ImageView iv, LinearLayout ll, String url, String img_name, int c_width, int c_height, String def_agent, String def_referer) {
                this.useMethod = userMethod;
                this.iv = iv;
                this.ll = ll;
                this.url = url;
                this.img_name = img_name;
                this.c_width = c_width;
                this.c_height = c_height;
                this.def_agent = def_agent;
                this.def_referer = def_referer;
            }

            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The download gives up after 5 s trying to connect or 10 s without data. Any
                    // exception ends the task with a stack trace and leaves the view as it was.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("user-agent",def_agent);
                    conn.setRequestProperty("Referer",def_referer);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null when the body is not a decodable image, which
                    // leads to the placeholder branch below.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();


                     if (bitmap == null) {

                        // The placeholder is scaled and rounded like a cover but is not saved, so
                        // the same URL is fetched again on the next display.
                        Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(),R.drawable.no_pic);
                        final BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources(), creataBitmap(bitmap2, c_width, c_height));
                        // Views are only touched on the Handler's (the main) thread
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs on the main thread at paint time, so a row
                                // rebound to another cover in the meantime is left alone. This
                                // branch always paints ll.
                                if (url.equals(mTags.get(ll))) {
                                    ll.setBackground(bgDrawable);
                                }
                            }
                        });



                        return;
                    }
                    // Saving first lets the reposted display call find the file and paint through
                    // the disk path instead of queuing another download.
                    save2Local(bitmap, url, img_name, is);
                    // A row already rebound to another URL gets no repost at all; display checks
                    // again with the map on the main thread.
                    String recentlyUrl = mTags.get(iv != null ? iv : ll);
                    if (url.equals(recentlyUrl)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                display(useMethod, iv, ll, url, img_name, c_width, c_height,def_agent,def_referer);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Re-encodes the decoded bitmap as JPEG at quality 60 instead of writing the downloaded
         * bytes. Failures are logged and not rethrown.
         */
        public void save2Local(Bitmap bitmap, String url, String img_name, InputStream is) throws FileNotFoundException {
            try {
                File file = getCacheFile(url, img_name);
                FileOutputStream fos = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.close();
            } catch (Exception e) {
                Log.e("save2Local", "圖片儲存失敗",e);
            }
        }

        /**
         * Any existing file counts as a hit; if it cannot be decoded, decodeFile returns null and
         * display goes to the network.
         */
        private Bitmap loadFromLocal(String url, String img_name) {
            File file = getCacheFile(url,img_name);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                return bitmap;
            }
            return null;
        }

        /**
         * The file name is the MD5 of img_name alone, and url plays no part. Files go in an icon
         * folder of app-specific external storage when it is mounted, and otherwise of the
         * internal cache dir, so a change in storage state changes which folder is searched.
         */
        private File getCacheFile(String url, String img_name) {
            // 区分图片
            String name = Md5Utils.getMD5(img_name);
            String state = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                File dir = new File(context.getExternalFilesDir(null), "icon");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return new File(dir, name);
            } else {
                File dir = new File(mContext.getCacheDir(), "/icon");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return new File(dir, name);
            }

        }
    }

    /**
     * Scales the image to the target size and draws a filled rounded rectangle with 45 px corner
     * radii. It then draws the scaled image with SRC_IN, which keeps only the pixels inside the
     * rectangle and so gives rounded corners. Width and height must be positive, because
     * createBitmap rejects zero or negative sizes.
     */
    private Bitmap creataBitmap(Bitmap bitmap, int c_width, int c_height) {
        Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, c_width, c_height, true);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        Bitmap newBitmap = Bitmap.createBitmap(c_width, c_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        RectF rectF = new RectF(0, 0, c_width,  c_height);// 新建一个矩形
        canvas.drawRoundRect(rectF, 45, 45, paint); // 第二个和第三个参数分别是x轴圆角半径，y轴圆角半径
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(destBitmap, 0, 0, paint); // 绘制图片

        return newBitmap;
    }

    /**
     * An AsyncTask that fetches a URL's bitmap off the main thread and sets it on the given
     * ImageView. When the fetch or the decode fails, it sets null, which clears the image.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mCover1 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                mCover1 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mCover1;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
