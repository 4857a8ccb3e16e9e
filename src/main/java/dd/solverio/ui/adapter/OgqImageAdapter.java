/*
 * Shows a list of OgqData entries, each drawn from the first of its images whose type is
 * "thumbnail". The image is loaded with Glide at that image's own width and height. Tapping a row
 * opens OgqBackPreviewActivity for result 103 with all of that entry's images when a network is
 * available, and otherwise shows a toast. The adapter keeps its own list: setItems replaces it,
 * addItems appends to it, and clearItems empties it without redrawing.
 */
package dd.solverio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import dd.solverio.LiveWatchUtil.OgqData;
import dd.solverio.LiveWatchUtil.OgqImage;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.ui.activity.OgqBackPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OgqImageAdapter extends RecyclerView.Adapter<OgqImageAdapter.ImageViewHolder>
{
    private Context context;
    private List<OgqData> items;

    public OgqImageAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<OgqData>();
    }

    public void setItems(List<OgqData> datas)
    {
        // The adapter keeps its own copy: the caller's list is the one the fragment and its
        // activity also append each next page to.
        if(this.items != null) this.items.clear();
        this.items.addAll(datas);
        notifyDataSetChanged();
    }

    public void addItems(List<OgqData> datas)
    {
        if(this.items != null)  this.items.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearItems(){
        // Nothing is redrawn here; the RecyclerView sees the empty list only after a later notify,
        // for example from setItems or addItems.
        if(this.items != null)  this.items.clear();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ogq_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder viewHolder, int i)
    {
        bindImage(viewHolder, i);
    }

    public void bindImage(final ImageViewHolder holder, int i)
    {
        // The entry is read by getAdapterPosition() rather than by the i parameter.
        if(this.items != null && this.items.get(holder.getAdapterPosition()) != null)
        {
            List<OgqImage> images = this.items.get(holder.getAdapterPosition()).getData();

            // Any earlier Glide load on this recycled view is cleared first. If no image has the
            // "thumbnail" type, no new load starts.
            Glide.with(context).clear(holder.imageView);
            if (images != null)
            {
                for(int j=0 ; j<images.size() ; j++)
                {
                    if(!images.get(j).getType().equals("thumbnail")) continue;

                    RequestOptions reqOptions = new RequestOptions();
                    reqOptions.fitCenter();
                    reqOptions.placeholder(ContextCompat.getDrawable(context, R.drawable.placeholder_icon));
                    // The thumbnail is decoded at the pixel size the image reports, fitted to the
                    // view, in ARGB_8888.
                    reqOptions.override(images.get(j).getWidth(), images.get(j).getHeight());
                    reqOptions.format(DecodeFormat.PREFER_ARGB_8888);

                    Glide.with(context).load(images.get(j).getUrl()).apply(reqOptions).into(holder.imageView);
                    // Only the first thumbnail is loaded.
                    break;
                }

                holder.imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read again at click time, since rows can move after
                        // binding. A holder no longer in the adapter returns NO_POSITION and the
                        // click is ignored.
                        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        if(SolveRioApp2.isNetworkAvailable(context))
                        {
                            // context must be an Activity, because it is cast to one to start the
                            // preview for result 103.
                            Intent intent = new Intent(context, OgqBackPreviewActivity.class);
                            // The cast requires getData() to return an ArrayList, which
                            // putParcelableArrayListExtra needs.
                            intent.putParcelableArrayListExtra("images", (ArrayList) items.get(holder.getAdapterPosition()).getData());
                            ((Activity)context).startActivityForResult(intent, 103);
                        }
                        else
                        {
                            Toast.makeText(context, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;

        public ImageViewHolder(View view)
        {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
