/*
 * Backs a list of video history rows that mixes section headers and file entries, both read
 * through VideoList, and turns each row into a view. Sections render as a title bar. Files render
 * with a time taken from their file name, a download icon shown when isDownload is false, and red
 * colouring for the one selected position. getFilter narrows the rows to titles that start with a
 * typed prefix, swapping the working list while it keeps a copy of the unfiltered list for later
 * queries. The position-based accessors all read the current, possibly filtered, list.
 */
package com.fenrinia.rtspplayer3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoFileAdapter extends BaseAdapter {
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    IjkMediaPlayer mediaPlayer;
    String videoPath;
    private Context context;
    private Bundle bundle;
    private ArrayList<VideoList> item;
    private ArrayList<VideoList> originalItem;
    private Dialog dialog;
    /**
     * Position drawn in red; -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    public VideoFileAdapter(){}
    /**
     * The caller's list is shown directly, without a copy, until the first filtering pass.
     */
    public VideoFileAdapter(Context ctx, ArrayList<VideoList> arrSrc, Bundle b){
        bundle = b;
        context = ctx;
        item = arrSrc;
        selectedIndex = -1;
    }

    /**
     * Redraws all rows, so the old selection turns grey and the new one red; -1 clears it.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
        this.notifyDataSetChanged();
    }

    public String getFileName(int position) {
        return item.get(position).getTitle();
    }

    public boolean isSection(int position){
        return item.get(position).isSection();
    }

    /**
     * Section rows yield null, so callers must check before reading file details.
     */
    public VideoFile getVideoFileInfo(int position){
        if(item.get(position).isSection()) return null;
        return (VideoFile) item.get(position);
    }

    public boolean isDownload(int position){
    	if(item.get(position).isSection()) return false;
    	VideoFile info = (VideoFile) item.get(position);
    	return info.isDownload();
    }

    /**
     * -1 marks a section row.
     */
    public int getEventType(int position){
    	if(item.get(position).isSection()) return -1;
    	VideoFile info = (VideoFile) item.get(position);
    	return info.getEventType();
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after filtering one id can name a different entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater vi;
        vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (item.get(position).isSection()) {
            v = vi.inflate(R.layout.tab_history_header, parent, false);
            TextView tvSecTitle = (TextView) v.findViewById(R.id.tvSectionTitle);
            VideoSection sec = (VideoSection) item.get(position);
            tvSecTitle.setText(sec.getTitle());
        }
		else {
			v = vi.inflate(R.layout.tab_history_item, parent, false);
			final VideoFile videoFileInfo = (VideoFile) item.get(position);
			TextView filename = (TextView) v.findViewById(R.id.tvItemTitle);
			// Splits on underscores, hyphens, colons and dots. For example, a_b_c_9_5_30_d.mp4
			// gives eight tokens, and tokens 3, 4 and 5 become 9:05:30, with only the last two
			// padded to two digits.
			String[] tmp = videoFileInfo.getFileName().split("_|-|:|\\.");

			// Any other token count leaves the title text as the layout sets it.
			if (tmp.length == 8 || tmp.length == 9){
				String time = "";
				time += (tmp[3] + ":");
				if (tmp[4].length() == 1){
					time += ("0" + tmp[4] + ":");
				}
				else {
					time += (tmp[4] + ":");
				}
				if (tmp[5].length() == 1){
					time += ("0" + tmp[5]);
				}
				else {
					time += tmp[5];
				}
				filename.setText(time);
			}

			ImageView mBullet = (ImageView) v.findViewById(R.id.imageViewBullet);
			ImageView mDownload = (ImageView) v.findViewById(R.id.imageViewFileDownload);
			// INVISIBLE rather than GONE keeps the icon's space in the row.
			if (!videoFileInfo.isDownload()){
				mDownload.setVisibility(View.VISIBLE);
			}
			else {
				mDownload.setVisibility(View.INVISIBLE);
			}

			if (selectedIndex != -1 && position == selectedIndex) {
				filename.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
				mDownload.setColorFilter(ContextCompat.getColor(context, R.color.colorRed));
				mBullet.setColorFilter(ContextCompat.getColor(context, R.color.colorRed));

			}
			else {
				filename.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
				mDownload.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));
				mBullet.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));
			}
		}
		return v;
    }

    public Filter getFilter(){
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                item = (ArrayList<VideoList>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<VideoList> filteredArr = new ArrayList<VideoList>();
                // The unfiltered copy is taken on the first pass and taken again only while it is
                // empty, so each query searches the full list rather than the last result.
                if (originalItem == null || originalItem.size() == 0) {
                    originalItem = new ArrayList<>(item);
                }

                // An empty or null query restores the whole snapshot, and the working list then
                // becomes that same list object.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = originalItem.size();
                    filterResults.values = originalItem;
                }
                else {
                    // Both sides are lower-cased with an English locale, which makes the prefix
                    // match case-insensitive; a section header survives only if its own title
                    // matches.
                    charSequence = charSequence.toString().toLowerCase(Locale.ENGLISH);

                    for (int i = 0; i < originalItem.size(); i++) {
                        String dataStr = originalItem.get(i).getTitle();
                        if (dataStr.toLowerCase(Locale.ENGLISH).startsWith(charSequence.toString())) {
                            filteredArr.add(originalItem.get(i));
                        }
                    }
                    filterResults.count = filteredArr.size();
                    filterResults.values = filteredArr;
                }
                return filterResults;
            }
        };
        return filter;
    }

}
