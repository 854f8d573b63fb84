/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.photoalbum.R;
import com.photoalbum.entity.Setting;
import com.photoalbum.listener.EditListener;
import com.photoalbum.utils.EditListenerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One album page: the files of one type in Setting.savePath, newest first, as thumbnails built in
 * code. A tap opens a file; a long press enters edit mode, in which taps select.
 */
public abstract class XsBaseFragment extends Fragment implements EditListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final int THUMBNAIL_DP = 100;
    /** Item backgrounds: selected, and unselected in edit mode. */
    private static final int SELECTED_COLOR = 0xff1e88e5;
    private static final int EDIT_COLOR = 0xff424242;

    /** 0 photos (jpg, png), 1 videos (mp4): the page type EditListenerUtils names. */
    private final int type;
    private final boolean grid;
    private final List<File> files = new ArrayList<>();
    private final List<File> selected = new ArrayList<>();
    /** Thumbnails already made; null where none could be had. */
    private final Map<File, Bitmap> thumbnails = new HashMap<>();
    private boolean edit;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(getContext());
                item.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                item.setPadding(8, 8, 8, 8);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(image, new LinearLayout.LayoutParams(thumbnailSize(), thumbnailSize()));
                TextView name = new TextView(getContext());
                name.setTextColor(Color.WHITE);
                name.setSingleLine();
                item.addView(name);
            }
            File file = files.get(position);
            Bitmap bitmap = thumbnail(file);
            ImageView image = (ImageView) item.getChildAt(0);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageDrawable(new ColorDrawable(Color.DKGRAY));
            }
            ((TextView) item.getChildAt(1)).setText(file.getName());
            item.setBackgroundColor(selected.contains(file) ? SELECTED_COLOR : edit ? EDIT_COLOR : Color.TRANSPARENT);
            return item;
        }
    };

    XsBaseFragment(int type, boolean grid) {
        this.type = type;
        this.grid = grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AbsListView view;
        if (grid) {
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setColumnWidth(thumbnailSize() + 16);
            view = gridView;
        } else {
            view = new ListView(getContext());
        }
        files.clear();
        File[] all = new File(Setting.savePath).listFiles();
        if (all != null) {
            for (File file : all) {
                String name = file.getName().toLowerCase(Locale.US);
                if (type == 0 ? name.endsWith(".jpg") || name.endsWith(".png") : name.endsWith(".mp4")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
        view.setOnItemLongClickListener(this);
        EditListenerUtils.addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EditListenerUtils.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (edit) {
            if (!selected.remove(file)) {
                selected.add(file);
            }
            adapter.notifyDataSetChanged();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri(file), mimeType())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!edit) {
            EditListenerUtils.setEdit(type, true);
        }
        return true;
    }

    /** Follows the edit mode of this page's type only; leaving it drops the selection. */
    @Override
    public void onEdit(int type, boolean edit) {
        if (type == this.type) {
            this.edit = edit;
            if (!edit) {
                selected.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onSelectAll(boolean selectAll) {
        selected.clear();
        if (selectAll) {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    /** Sends the selection: ACTION_SEND for one file, ACTION_SEND_MULTIPLE for more. */
    public void onShare() {
        if (selected.isEmpty()) {
            return;
        }
        Intent intent;
        if (selected.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri(selected.get(0)));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : selected) {
                uris.add(uri(file));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    /** Deletes the selected files once the user agrees. */
    public void onDelete() {
        if (selected.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.albumlibrary_delete_confirm, selected.size()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (File file : selected) {
                            if (file.delete()) {
                                files.remove(file);
                                thumbnails.remove(file);
                            }
                        }
                        selected.clear();
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    private String mimeType() {
        return type == 0 ? "image/*" : "video/*";
    }

    /** A content URI of the app's FileProvider (authority: package name + ".album"). */
    private Uri uri(File file) {
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".album", file);
    }

    private int thumbnailSize() {
        return (int) (THUMBNAIL_DP * getResources().getDisplayMetrics().density);
    }

    private Bitmap thumbnail(File file) {
        if (!thumbnails.containsKey(file)) {
            String path = file.getPath();
            Bitmap bitmap;
            if (type == 0) {
                // Decode the bounds first, then only every inSampleSize-th pixel.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / thumbnailSize());
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            } else {
                try {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                } catch (RuntimeException e) {
                    // Not a readable video (e.g. still being written): the placeholder is shown.
                    bitmap = null;
                }
            }
            thumbnails.put(file, bitmap);
        }
        return thumbnails.get(file);
    }
}
