/*
 * Builds the home screen from two server lists: a horizontal banner carousel that advances on its
 * own every three seconds, and a two-column grid of service types. BannerTask and ServiceTypeTask
 * each fetch a JSON string in the background. On the main thread they refill the shared banners or
 * serviceTypes list and attach an adapter that reads that same list. The carousel state is
 * bannerPosition, which autoScrollRunnable advances through the Handler and the scroll listener
 * resets. Tapping a service card is handled by ServiceTypeClickListener, which reads the adapter's
 * list at click time.
 */
package app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Details;
import app.model.Label;

import com.squareup.picasso.RequestCreator;

import app.support.ApiClient;

import com.squareup.picasso.Picasso;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.helper.SpeedyLinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public BannerAdapter bannerAdapter;
    public ServiceTypeAdapter serviceTypeAdapter;

    /**
     * These lists are handed by reference to the adapters, so each task clears and refills them in
     * place rather than replacing them.
     */
    public ArrayList<Label> banners = new ArrayList<Label>();
    public ArrayList<Details> serviceTypes = new ArrayList<Details>();

    public RecyclerView bannerList;
    public RecyclerView serviceTypeList;

    public CardView serviceTypeCard;

    public ImageView bannerImage;
    public ImageView serviceTypeImage;

    public TextView serviceTypeText;

    public ProgressBar progressBar;

    /**
     * Index the carousel treats as current: advanced by autoScrollRunnable and overwritten from
     * the layout manager whenever the scroll state changes.
     */
    public int bannerPosition = 0;
    public SpeedyLinearLayoutManager bannerLayoutManager;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * autoScrollRunnable runs on that thread and may touch bannerList.
     */
    public Handler handler = new Handler();
    
    /**
     * Advances one banner per tick and does nothing when there are fewer than two banners. With 3
     * banners the position goes 0, 1, 2, then back to 0. The smooth-scroll branch does not
     * reschedule itself; the next tick comes from the scroll listener, which restarts the timer
     * when the smooth scroll changes the scroll state.
     */
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
             int itemCount = banners.size();
            if (itemCount > 1) {
                // After the last banner, jump back to the first one and restart the timer
                if (bannerPosition == itemCount - 1) {
                    bannerPosition = 0;
                    // scrollToPosition jumps without animating, so the scroll listener cannot be
                    // relied on to reschedule here; the explicit startAutoScroll keeps the cycle
                    // going.
                    bannerList.scrollToPosition(bannerPosition);
                    startAutoScroll();
                } else {
                    bannerPosition++;
                    bannerList.smoothScrollToPosition(bannerPosition);
                }
            }
        }
    };
    
    public GridLayoutManager serviceTypeLayoutManager;

    /**
     * Removing any pending tick before posting keeps at most one tick queued, so repeated calls
     * from the scroll listener only push the next advance 3000 ms further out.
     */
    public final void startAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, 3000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        bannerList=(RecyclerView)rootView.findViewById(R.id.bannerRV);

        serviceTypeList=(RecyclerView)rootView.findViewById(R.id.service_typeRV);

        progressBar=(ProgressBar)rootView.findViewById(R.id.homePB);

        // Both tasks are started before bannerLayoutManager exists. This is fine because
        // onPostExecute is posted to the main thread and cannot run until onCreateView has
        // returned.
        BannerTask bannerTask=new BannerTask();
        bannerTask.execute();

        ServiceTypeTask serviceTypeTask=new ServiceTypeTask();
        serviceTypeTask.execute();

        bannerLayoutManager = new SpeedyLinearLayoutManager(getActivity(), SpeedyLinearLayoutManager.HORIZONTAL, false);

        // The first tick fires after 3000 ms. If no banners have loaded by then, the runnable does
        // nothing and no further tick is queued until a scroll state change.
        startAutoScroll();
        bannerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On any drag, settle or idle change the current banner is taken from what is on
                // screen, so the next auto-advance continues from where a user swipe left off. If
                // nothing is visible this returns RecyclerView.NO_POSITION (-1), and the next
                // increment lands on 0.
                bannerPosition = bannerLayoutManager.findFirstVisibleItemPosition();
                startAutoScroll();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending tick so the runnable never scrolls a RecyclerView whose view has been
        // destroyed.
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Fetches the banner list from the banner_images endpoint and shows the fragment's progress
     * bar while the request is in flight; the service-type task does not use the progress bar.
     */
    public class BannerTask extends AsyncTask<String, Void, String> {

        public ApiClient apiClient = new ApiClient();

        @Override
        public String doInBackground(String... strings) {
            String host = ApiClient.BASE_URL + "/";

            String path = host + "banner_images";

            return apiClient.request(path);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null activity means the fragment is no longer attached, so the result is dropped
            // before any Toast or view call needs a context.
            if (getActivity() == null) return;

            // Clearing first means a repeated run replaces the banners instead of appending
            // duplicates.
            banners.clear();

            // The bar is hidden before parsing, so it also disappears when the JSON cannot be
            // parsed.
            progressBar.setVisibility(View.GONE);

            try {

                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("banners");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // An entry carrying banner_data is shown to the user as a message instead of
                    // becoming a banner.
                    if (object.has("banner_data")) {
                        Toast.makeText(getActivity(), object.getString("banner_data"), Toast.LENGTH_SHORT).show();
                    } else {
                        Label banner = new Label();
                        String Banner_Id = object.getString("banner_id");
                        // The Label's text field holds the image URL that BannerAdapter passes to
                        // Picasso.
                        banner.text= object.getString("banner_image");

                        banners.add(banner);
                    }
                }
                // The layout manager and adapter are attached only when at least one banner was
                // parsed; otherwise the list stays without an adapter and a message is shown.
                if (banners.size() != 0) {
                    bannerAdapter = new BannerAdapter(banners,getActivity());
                    bannerList.setLayoutManager(bannerLayoutManager);
                    bannerList.setItemAnimator(new DefaultItemAnimator());
                    bannerList.setAdapter(bannerAdapter);
                    bannerList.setHasFixedSize(true);
                }else{
                    Toast.makeText(getActivity(), "No Banner available", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();

            }

        }


    }

    /**
     * Fetches the service types from the all_service_type endpoint with no progress indicator,
     * then builds the grid.
     */
    public class ServiceTypeTask extends AsyncTask<String, Void, String> {

        public ApiClient apiClient = new ApiClient();

        @Override
        public String doInBackground(String... strings) {
            String host = ApiClient.BASE_URL + "/";

            String path = host + "all_service_type";

            return apiClient.request(path);

        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (getActivity() == null) return;

            serviceTypes.clear();

            try {

                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("tbl_servicetype");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // An entry carrying type_service is shown to the user as a message instead of
                    // becoming a grid item.
                    if (object.has("type_service")) {
                        Toast.makeText(getActivity(), object.getString("type_service"), Toast.LENGTH_SHORT).show();
                    } else {
                        Details serviceType = new Details();
                        // title holds the id and subtitle the display name;
                        // ServiceTypeClickListener sends both to the next screen. detail holds the
                        // icon URL.
                        serviceType.title = object.getString("service_typeID");
                        serviceType.subtitle=object.getString("service_type");
                        serviceType.detail=object.getString("icon_url");

                        serviceTypes.add(serviceType);
                    }
                }

                // Unlike the banners, the grid adapter is attached even when the list is empty.
                serviceTypeAdapter = new ServiceTypeAdapter(getActivity(), serviceTypes);
                serviceTypeLayoutManager = new GridLayoutManager(getActivity(), 2);
                // Two spans per row, and ServiceSpanSizeLookup makes position 2 span both, so 5
                // items lay out as 0|1, 2, 3|4.
                serviceTypeLayoutManager.setSpanSizeLookup(new ServiceSpanSizeLookup(this));
                serviceTypeList.setLayoutManager(serviceTypeLayoutManager);
                serviceTypeList.setItemAnimator(new DefaultItemAnimator());
                serviceTypeList.setAdapter(serviceTypeAdapter);
                serviceTypeList.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();

            }

        }


    }


    /**
     * Shows one full image per banner, read directly from the fragment's shared banners list.
     */
    public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<Label> banners;

        public BannerAdapter(ArrayList<Label> banners, Context context){

            this.banners=banners;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView=LayoutInflater.from(parent.getContext()).inflate(R.layout.banners,parent,false);

            return new BannerViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            final Label banner=banners.get(position);

            // fit() resizes the image to the ImageView's measured size, so Picasso waits until the
            // view has been laid out before decoding.
            RequestCreator creator =Picasso.with(getActivity()).load(banner.text);
            creator.fit();
            creator.into(((BannerViewHolder) holder).bannerImage,null);

            // Marks the holder as not reusable, so RecyclerView inflates a fresh holder for each
            // position instead of handing this one and its image load to another banner.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder{

            public ImageView bannerImage;

            public BannerViewHolder(View itemView) {
                super(itemView);
                bannerImage=(ImageView)itemView.findViewById(R.id.banner_imageIV);

            }
        }
    }

    /**
     * Binds each service type's icon and name into a card and gives every card its own click
     * listener.
     */
    public class ServiceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<Details> serviceTypes;

        public ServiceTypeAdapter(Context context, ArrayList<Details> serviceTypes){

            this.serviceTypes=serviceTypes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView=LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type,parent,false);

            return new ServiceTypeViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            final Details serviceType=serviceTypes.get(position);

            // Items with an empty icon URL skip the Picasso load and show only their name.
            if(!serviceType.detail.equals("")) {
                RequestCreator creator=Picasso.with(getActivity()).load(serviceType.detail);
                creator.fit();
                // centerInside keeps the whole icon visible inside the fitted bounds rather than
                // cropping it.
                creator.centerInside();
                creator.into(((ServiceTypeViewHolder) holder).serviceTypeImage,null);
            }
            ((ServiceTypeViewHolder) holder).serviceTypeText.setText(serviceType.subtitle);

            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return serviceTypes.size();
        }

        public class ServiceTypeViewHolder extends RecyclerView.ViewHolder{

            public ImageView serviceTypeImage;
            public TextView serviceTypeText;

            public ServiceTypeViewHolder(View itemView) {
                super(itemView);
                // serviceTypeCard is the fragment's field and is overwritten by every new holder.
                // The click listener is attached right below, so each card keeps its own listener
                // even though the field ends up pointing at the last card created.
                serviceTypeCard=(CardView)itemView.findViewById(R.id.service_typeCV);

                serviceTypeImage=(ImageView)itemView.findViewById(R.id.service_typeIV);

                serviceTypeText=(TextView)itemView.findViewById(R.id.service_typeTV);
                // setWidth takes pixels, so the label is 600 px wide regardless of screen density.
                serviceTypeText.setWidth(600);
                serviceTypeText.setAllCaps(true);

                // The holder itself is passed so the listener can read the item's adapter position
                // at click time rather than at creation time.
                serviceTypeCard.setOnClickListener(new ServiceTypeClickListener(this,ServiceTypeAdapter.this,HomeFragment.this));

            }
        }
    }


}
