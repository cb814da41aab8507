/*
 * Supplies ViewPager pages for member skins. The constructor reads JSON metadata, using the
 * downloaded copy first and the bundled asset second. It builds one item per entry of the "images"
 * array, picks each name by app language, and sorts items by member order. instantiateItem
 * inflates a page for each position and sets the name. It loads the profile picture from the app's
 * files directory when that file exists and the member-skin download flag is set, and otherwise
 * from assets.
 */
package com.brirafen.itzy.Common.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Skin_ViewPager_Adapter extends PagerAdapter {

    private ArrayList<Skin_ViewPager_Item> skinData;
    private Context mContext;
    private Skin_ViewPager_Item mItem;
    public int currentIdx = 0;
    private String lang;


    public Skin_ViewPager_Adapter(Context context) {

        lang = GeneralHelper.getInstance(mContext).getLanguage();
        mContext = context;
        skinData = new ArrayList<Skin_ViewPager_Item>();

        // The downloaded metadata takes priority and the asset copy is only a fallback; if both
        // are null the adapter stays empty with a count of 0.
        JSONObject skinVersionInfo = DownloadHelper.getInstance(mContext).loadSkinMetaData("members_skin_version.json");
        if(skinVersionInfo == null) {
            skinVersionInfo = DownloadHelper.getInstance(mContext).loadSkinMetaDataFromAssets("members_skin_version.json");
        }
        if(skinVersionInfo == null) return;


        // If "images" is missing, count stays 0 and no items are added.
        int count = 0;
        try {
            count = skinVersionInfo.getJSONArray("images").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        for(int i = 0; i < count; i++)
        {

            Log.d("다운로드 확인", "응응"+i);
            Log.d("lang :", lang);
            try {
                JSONObject memberInfo = skinVersionInfo.getJSONArray("images").getJSONObject(i).getJSONObject("member");
                String name = "";
                // Language codes ko, ja and zh pick the matching name key, and any other language
                // falls back to engName. A missing key throws JSONException, which skips only that
                // entry.
                if(lang.equalsIgnoreCase("ko")) name = (String) memberInfo.get("name");
                else if(lang.equalsIgnoreCase("ja")) name = (String) memberInfo.get("jpnName");
                else if(lang.equalsIgnoreCase("zh")) name = (String) memberInfo.get("chnName");
                else name = (String) memberInfo.get("engName");

                // order becomes the item's idx, which is used both for sorting and for finding the
                // image file later.
                int order = (int) memberInfo.get("order");

                add(new Skin_ViewPager_Item(order, name));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // compareTo orders items by ascending idx, so position 0 holds the lowest order value,
            // not necessarily the first JSON entry.
            Collections.sort(skinData);
        }


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Metadata is reread for every page, so a newer downloaded file is picked up. The asset
        // copy is not consulted here, so without a downloaded file the image comes from assets.
        JSONObject skinVersionInfo = DownloadHelper.getInstance(mContext).loadSkinMetaData("members_skin_version.json");

        // ViewPager builds neighbouring pages ahead of time, so currentIdx holds the most recently
        // built page, which can differ from the page on screen.
        currentIdx = position;
        mItem = getItem(position);

        View view =  LayoutInflater.from(mContext).inflate(R.layout.skin_cell, null);
        TextView titleLabel = view.findViewById(R.id.skin_cell_titleview);

        titleLabel.setText(mItem.getName());
        ImageView imageView = view.findViewById(R.id.skin_imageView);

        //이미지 뷰 세팅
        if(skinVersionInfo != null && GeneralHelper.getInstance(mContext).getMemberSkinDownload()) {
            //localpath
            String imgPath = findMemberPath(skinVersionInfo, mItem.getIdx());
            File imgFile = new File(mContext.getFilesDir(), imgPath);
            if (imgFile.exists()) {

                Uri fileUri = Uri.fromFile(new File(mContext.getFilesDir().getPath()+ "/" + imgPath));

                // Memory and disk caching are turned off, so a file replaced under the same name
                // is reloaded rather than served from cache.
                Glide.with(mContext).load(fileUri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }
            else {
                //asset path
                SkinImage memberAsset = GeneralHelper.getInstance(mContext).getAssetFolderFile("profile", mItem.getIdx());
                if(memberAsset != null) {
                    try (InputStream in = mContext.getAssets().open(memberAsset.filePath)) {
                        imageView.setImageDrawable(
                                Drawable.createFromStream(in, null)
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        else {
            //asset path
            SkinImage memberAsset = GeneralHelper.getInstance(mContext).getAssetFolderFile("profile", mItem.getIdx());
            if(memberAsset != null) {
                try (InputStream in = mContext.getAssets().open(memberAsset.filePath)) {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(in, null)
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d("test", "load from resource.");
        }

        // The inflated page itself is returned as the key object, which isViewFromObject compares
        // by identity and destroyItem removes from the container.
        container.addView(view);


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return skinData.size();
    }

    public int getCurrentIdx() {return currentIdx; }
    public Skin_ViewPager_Item getItem(int position) {
        return skinData.get(position);
    }
    public void add(Skin_ViewPager_Item item) {
        skinData.add(item);
    }

    /**
     * Scans "images" for the first entry whose member order equals memberIdx and returns its
     * profileName, or null when none matches or the JSON cannot be read.
     */
    private String findMemberPath(JSONObject json, int memberIdx) {

        JSONObject memJson = null;
        try {
            for (int i = 0; i < json.getJSONArray("images").length(); i++) {
                if (json.getJSONArray("images").getJSONObject(i).getJSONObject("member").getInt("order") == memberIdx) {
                    memJson = json.getJSONArray("images").getJSONObject(i);
                    break;
                }
            }

            if(memJson != null) {
                return memJson.getString("profileName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
