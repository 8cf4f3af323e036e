/*
 * Shows one festival map in a Google Map, configured from a map model looked up by the id in the
 * fragment arguments, and lets the user inspect, navigate to, create, rename and delete pins.
 * onViewCreated loads the model and wires the on-screen buttons. onMapReady then sets the camera,
 * style, KML, tiles and marker listeners, and subscribes to view-model subjects that route each
 * pin to one of two cluster managers by canGroup. initializeClusters must follow onMapReady, since
 * it needs the map and both managers. Tapping a pin animates the camera, swaps the marker for a
 * floating image under a dark overlay, posts a SelectedPin event and opens a card dialog for the
 * pin type; resetMapStatus undoes that selection state.
 */
package com.bridania.master.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.models.Pin;
import com.bridania.master.map.search.MapSearchAdapter;
import com.bridania.master.map.search.MapSearchFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.parking.ParkingDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.data.kml.KmlLayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onMapReady is not triggered anywhere inside this class, so whoever owns the map view must pass
 * the GoogleMap in. The fragment also needs arguments carrying MAP_ID, PIN_ID and PIN_TYPE.
 */
public class BaseFestMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs. The location button checks it before use.
     */
    private GoogleMap mGoogleMap;
    /**
     * Read from the PIN_ID argument in onViewCreated; getLong yields 0 when the key is absent.
     */
    public long mPinId;
    /**
     * Read from the PIN_TYPE argument in onViewCreated; null when the key is absent.
     */
    public String mPinType;

    /**
     * Argument key for the id passed to ModelCore when loading the map model.
     */
    public static final String MAP_ID = "map_id";
    public static final String PIN_ID = "pin_id";
    public static final String PIN_TYPE = "pin_type";

    /**
     * Image placed over the map at the selected pin's screen position while the real marker is
     * hidden.
     */
    private ImageView mSelectedPinIv;
    /**
     * Dims the map while a pin is selected. Its on-screen top edge also sets the height of
     * mActionBarOverlay.
     */
    private View mDarkOverlay;
    /**
     * Holds pins whose canGroup() is false; rendered by mNoClusterRenderer.
     */
    private ClusterManager<Pin> mClusterManager;
    /**
     * Holds pins whose canGroup() is true; rendered by mFestClusterRenderer, which may merge them
     * into clusters.
     */
    private ClusterManager<Pin> mGroupingClusterManager;
    private MapViewModel mMapViewModel;
    /**
     * Both renderers stay null until initializeClusters runs, so selecting a pin before then fails
     * on them.
     */
    private NoClusterRenderer mNoClusterRenderer;
    private FestClusterRenderer mFestClusterRenderer;

    /**
     * Dark strip for the area above the map (action bar). It is built after the first layout pass
     * and attached only while a pin dialog is open.
     */
    private FrameLayout mActionBarOverlay;
    /**
     * Marker hidden by updateSelectedState; resetMapStatus makes it visible again.
     */
    private Marker mSelectedMarker;

    /**
     * Collects every Rx subscription made in onMapReady so onDestroy can dispose them together.
     */
    private CompositeDisposable mCompositeDisposable;
    private Map mMap;

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    public ClusterManager<Pin> getClusterManager() {
        return mClusterManager;
    }

    public ClusterManager<Pin> getGroupingClusterManager() {
        return mGroupingClusterManager;
    }

    public MapViewModel getMapViewModel() {
        return mMapViewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCompositeDisposable = new CompositeDisposable();

        // Scoped to the activity, so other fragments of the same activity share this instance.
        // resetData runs before any subscription, so the map starts from an empty state.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        mMapViewModel.resetData();

        mDarkOverlay = view.findViewById(R.id.dark_overlay);
        mDarkOverlay.setVisibility(View.GONE);
        // Screen coordinates are valid only after layout. The listener removes itself first so the
        // overlay is built once, not on every later layout pass.
        mDarkOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDarkOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] coordinates = new int[2];
                mDarkOverlay.getLocationOnScreen(coordinates);
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    // coordinates[1] is the overlay's top y on screen, which is the height of
                    // everything drawn above it. For example, a top edge at y=210 gives a
                    // 210-pixel strip that covers the status and action bars.
                    mActionBarOverlay = createActionBarOverlay(coordinates[1]);
                }
            }
        });

        mSelectedPinIv = view.findViewById(R.id.selected_pin_image);
        mSelectedPinIv.setVisibility(View.GONE);

        final ImageButton locationButton = view.findViewById(R.id.my_location_btn);

        // getArguments must not return null here. Missing long keys read as 0.
        Bundle bundle = getArguments();
        long mapId = bundle.getLong(MAP_ID);
        mPinType = bundle.getString(PIN_TYPE);
        mPinId = bundle.getLong(PIN_ID);

        try {
            // Looks the map model up by id in the shared model core. An exception is only printed.
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restricted maps hide the my-location button; others show it.
        if (mMap.isRestricted()) {
            locationButton.setVisibility(View.GONE);
        } else {
            locationButton.setVisibility(View.VISIBLE);
        }

        locationButton.setOnClickListener(v -> {
            if (mGoogleMap == null) {
                return;
            }

            // With permission granted, location is switched on and the camera centres on the user
            // at zoom 16. Otherwise only the permission request is made, and the user must tap
            // again after granting.
            if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
                enableUserLocation();
                Location location = mGoogleMap.getMyLocation();
                // The location may not be known yet right after enabling it
                if (location == null) {
                    return;
                }
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
                cameraPosition.zoom(16);
                cameraPosition.target(latLng);
                // Animates rather than jumps, keeping the current bearing and tilt defaults from
                // the builder.
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
            } else {
                requestLocationPermission();
            }
        });

        final ImageButton searchButton = view.findViewById(R.id.search_button);
        if (mMap.isSearchEnabled()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener((button) -> {
                // The search fragment gets the keys of the pins currently on the map, so it can
                // limit results to them.
                ArrayList<String> keys = getMapViewModel().getPinsOnMap();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(getMap().getId(), keys);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit, so the same slide
                // is used when opening and when going back.
                fragmentTransaction.setCustomAnimations(
                        R.anim.filter_in_right,
                        R.anim.filter_out_right,
                        R.anim.filter_in_right,
                        R.anim.filter_out_right);
                // Added over the activity's whole content view and pushed onto the back stack, so
                // Back or popBackStack (as in MapEntitySelected) removes it.
                fragmentTransaction.add(android.R.id.content, mapSearchFragment, "map_search");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            });
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Full width, with height given by the caller; the result is not attached to any parent here.
     */
    public FrameLayout createActionBarOverlay(int overlayHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, overlayHeight);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(params);
        // Colour in #AARRGGBB form: black with partial alpha, so the action bar stays visible
        // beneath.
        frameLayout.setBackgroundColor(Color.parseColor("#88000000"));
        return frameLayout;
    }

    private void addOverlayToActionBar() {
        // The getParent check keeps the view from being added twice. addView rejects a child that
        // already has a parent.
        if (mActionBarOverlay != null && mActionBarOverlay.getParent() == null) {
            ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
            decorView.addView(mActionBarOverlay);
        }
    }

    private void removeOverlayFromActionBar() {
        // Removes the strip only if it is attached, so repeated resets are harmless.
        if (mActionBarOverlay != null && mActionBarOverlay.getParent() != null) {
            ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
            decorView.removeView(mActionBarOverlay);
        }
    }

    public Map getMap() {
        return mMap;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // If the fragment is no longer attached to a context, the whole map setup is skipped.
        if (getContext() == null) return;

        // Both managers draw on the same GoogleMap; which one holds a pin depends on
        // Pin.canGroup().
        mGroupingClusterManager = new ClusterManager<>(getContext(), googleMap);
        mClusterManager = new ClusterManager<>(getContext(), googleMap);
        mGoogleMap = googleMap;
        // Built-in controls are turned off because the layout supplies its own location button.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);

        // For restricted maps the camera target cannot leave the SW–NE box of the model, though
        // the viewport edges may still show beyond it.
        if (getMap().isRestricted()) {
            LatLngBounds latLngBounds = new LatLngBounds(new LatLng(getMap().getSWLat(),
                    getMap().getSWLon()), new LatLng(getMap().getNELat(),
                    getMap().getNELon()));
            googleMap.setLatLngBoundsForCameraTarget(latLngBounds);
        }

        // Starts at the box's midpoint. For example, SW (10, 20) and NE (12, 24) centre the camera
        // on (11, 22) at the model's initial zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((mMap.getSWLat() +
                mMap.getNELat()) / 2,
                (mMap.getSWLon() + mMap.getNELon()) / 2),
                (float) mMap.getInitialZoom()));
        googleMap.setMinZoomPreference((float) mMap.getMinZoom());
        googleMap.setMaxZoomPreference((float) mMap.getMaxZoom());

        if (mMap.isUserLocationEnabled()) {
            enableUserLocation();
        }

        // The active app id is handed to the style and KML fetches and to the tile provider.
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

        if (getMap().getStyleUrl() != null && !getMap().getStyleUrl().isEmpty()) {
            // The style JSON is fetched on a computation thread and applied on the main thread,
            // where GoogleMap calls must run. Fetch errors leave the default style.
            mCompositeDisposable.add(getMapViewModel()
                    .fetchMapStyleJson(getContext(), getMap(), appId)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((result) -> {
                        googleMap.setMapStyle(new MapStyleOptions(result));
                    }, (error) -> {
                        // Errors are ignored
                    }));
        }

        if (getMap().getKmlUrl() != null && !getMap().getKmlUrl().isEmpty()) {
            // Same threading as the style fetch. The fetched data is turned into a KML layer drawn
            // on the map; errors leave the map without it.
            mCompositeDisposable.add(getMapViewModel()
                    .fetchKml(getContext(), getMap(), appId)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((result) -> {
                        KmlLayer layer = new KmlLayer(mGoogleMap, result, getContext());
                        layer.addLayerToMap();
                    }, (error) -> {
                        // Errors are ignored
                    }));
        }

        if (getMap().getAssetUrl() != null && !getMap().getAssetUrl().isEmpty()) {
            // Tiles come from FestTileProvider for this map and app id.
            FestTileProvider festTileProvider = new FestTileProvider(getContext(), mMap, appId);
            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                    .tileProvider(festTileProvider)
                    .zIndex(-1);
            googleMap.addTileOverlay(tileOverlayOptions);
        }

        // Every marker tap goes to both managers, so whichever one owns the marker can fire its
        // item-click listener. Returning true suppresses the map's own marker handling.
        googleMap.setOnMarkerClickListener((marker) -> {
            mClusterManager.onMarkerClick(marker);
            mGroupingClusterManager.onMarkerClick(marker);
            // Return true to ignore default clustermanager marker behavior
            return true;
        });

        // Long-press creation of saved pins is offered only when the map has a non-zero saved-pin
        // category id.
        if (getMap().getSavedPinCategoryId() != 0) {
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    showCreateSavedPinDialog(latLng);
                }
            });
        }

        // Each single pin emitted is added to the manager chosen by canGroup and reclustered at
        // once so it appears immediately.
        mCompositeDisposable.add(getMapViewModel().getAddPinSubject()
                .subscribe((pin) -> {
                    if (pin.canGroup()) {
                        getGroupingClusterManager().addItem(pin);
                        getGroupingClusterManager().cluster();
                    } else {
                        getClusterManager().addItem(pin);
                        getClusterManager().cluster();
                    }
                }));

        // Removal mirrors addition; the pin must go to the same manager it was added to, which
        // canGroup decides again here.
        mCompositeDisposable.add(getMapViewModel().getDeletePinSubject()
                .subscribe((pin) -> {
                    if (pin.canGroup()) {
                        getGroupingClusterManager().removeItem(pin);
                        getGroupingClusterManager().cluster();
                    } else {
                        getClusterManager().removeItem(pin);
                        getClusterManager().cluster();
                    }
                }));

        // Batch add: all pins are placed first and both managers recluster once afterwards,
        // instead of once per pin.
        mCompositeDisposable.add(getMapViewModel().getAddPinListSubject()
                .subscribe((pins) -> {
                    for (Pin pin : pins) {
                        if (pin.canGroup()) {
                            getGroupingClusterManager().addItem(pin);
                        } else {
                            getClusterManager().addItem(pin);
                        }
                    }

                    getClusterManager().cluster();
                    getGroupingClusterManager().cluster();
                }));

        // Batch removal with a single recluster of each manager at the end.
        mCompositeDisposable.add(getMapViewModel().getDeletePinListSubject()
                .subscribe((pins) -> {
                    for (Pin pin : pins) {
                        if (pin.canGroup()) {
                            getGroupingClusterManager().removeItem(pin);
                        } else {
                            getClusterManager().removeItem(pin);
                        }
                    }

                    getClusterManager().cluster();
                    getGroupingClusterManager().cluster();
                }));

        // Both item listeners pass the current zoom, so selecting a pin recentres without changing
        // zoom.
        getClusterManager().setOnClusterItemClickListener((pin) -> {
            float currentZoom = getGoogleMap().getCameraPosition().zoom;
            handleMarkerClick(pin, currentZoom);
            return true;
        });

        getGroupingClusterManager().setOnClusterItemClickListener((pin) -> {
            float currentZoom = getGoogleMap().getCameraPosition().zoom;
            handleMarkerClick(pin, currentZoom);
            return true;
        });
    }

    /**
     * A grouped pin currently folded into a cluster has no marker of its own. Its cluster is found
     * at the current zoom and excluded from rendering, and the pin is re-added and reclustered so
     * it draws alone. After 250 ms its new marker is read and selected.
     */
    private void updateSelectedStatus(final Pin pin) {
        mDarkOverlay.setVisibility(View.VISIBLE);
        if (pin.canGroup()) {
            Marker marker = mFestClusterRenderer.getMarker(pin);
            if (marker == null) {
                // Reads the clusters the algorithm would form at the current camera zoom and stops
                // at the first one containing the pin.
                for (Cluster<Pin> cluster : mGroupingClusterManager.getAlgorithm().getClusters(getGoogleMap()
                        .getCameraPosition().zoom)) {
                    if (cluster.getItems().contains(pin)) {
                        mFestClusterRenderer.setClusterToNotRender(cluster);
                        break;
                    }
                }

                // Removing and re-adding the pin makes the next cluster() pass render it again.
                mGroupingClusterManager.removeItem(pin);
                mGroupingClusterManager.addItem(pin);
                mGroupingClusterManager.cluster();
                // Handler with no looper argument binds to the calling thread's looper; this runs
                // on the main thread after the camera animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = mFestClusterRenderer.getMarker(pin);
                        // The exclusion is cleared right after reading the marker, so later
                        // clustering renders every cluster again.
                        mFestClusterRenderer.setClusterToNotRender(null);
                        updateSelectedState(marker, pin);
                    }
                }, 250);
            } else {
                updateSelectedState(marker, pin);
            }
        } else {
            updateSelectedState(mNoClusterRenderer.getMarker(pin), pin);
        }
    }

    private void updateSelectedState(Marker marker, final Pin pin) {
        // With no marker, for example if rendering has not finished within the delay, nothing is
        // selected, though the dark overlay is already shown.
        if (marker == null) return;

        // Selected icons are keyed by map-pin category id; the category must have an entry, since
        // width and height are read from the bitmap.
        Bitmap pinIcon = mMapViewModel.getSelectedPinIconMap().get(pin.getMapPinCategoryId());

        Point point = getGoogleMap().getProjection().toScreenLocation(pin.getPosition());
        mSelectedPinIv.setImageBitmap(pinIcon);
        // The image is centred horizontally and bottom-anchored at the pin. For example, point
        // (300, 500) with a 60×80 icon gives x=270 and y=420.
        mSelectedPinIv.setX(point.x - (pinIcon.getWidth() / 2));
        mSelectedPinIv.setVisibility(View.VISIBLE);
        mSelectedPinIv.setY(point.y - pinIcon.getHeight());
        mSelectedMarker = marker;
        // The real marker is hidden so only the enlarged image shows; resetMapStatus restores it.
        mSelectedMarker.setVisible(false);
    }

    /**
     * Clears every piece of selection state: the action-bar strip, the hidden marker, the dark
     * overlay and the floating image. It then tells EventBus subscribers no pin is selected.
     */
    private void resetMapStatus() {
        removeOverlayFromActionBar();
        if (mSelectedMarker != null) {
            mSelectedMarker.setVisible(true);
        }
        mDarkOverlay.setVisibility(View.GONE);
        mSelectedPinIv.setVisibility(View.GONE);
        EventBus.getDefault().post(new SelectedPin(false));
    }

    public void handleMarkerClick(Pin pin, float currentZoom) {
        final LatLng latLng = new LatLng(pin.getLatitude(), pin.getLongitude());

        // A zoom of exactly 0 falls back to 16. For example, a tap at zoom 14.5 keeps 14.5, while
        // 0 becomes 16.
        CameraUpdate cameraUpdate = currentZoom != 0.0f ?
                CameraUpdateFactory.newLatLngZoom(latLng, currentZoom) :
                CameraUpdateFactory.newLatLngZoom(latLng, 16);

        // The 400 ms animation must finish before selection runs, since the floating image is
        // placed from screen coordinates. If another camera move cancels it, onCancel does nothing
        // and the pin is not selected.
        mGoogleMap.animateCamera(cameraUpdate, 400, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                updateSelectedStatus(pin);
                EventBus.getDefault().post(new SelectedPin(true));

                // Pin types not listed here still get the selected state and event, but open no
                // dialog.
                switch (pin.getType()) {
                    case Pin.TYPE_POI:
                        showMapPinDialog(pin);
                        break;
                    case Pin.TYPE_STAGE:
                        showMapPinDialog(pin);
                        break;
                    case Pin.TYPE_SAVED_PIN:
                        showSavedPinDialog(pin);
                        break;
                    case Pin.TYPE_FRIEND:
                        showFriendPinDialog(pin);
                        break;
                    case Pin.TYPE_PARKING:
                        showMapPinDialog(pin);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void showMapPinDialog(final Pin pin) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_details_dialog);
        // The dialog does not dim the window because the fragment supplies its own overlay. The
        // strip covers the area above the map, which the layout's overlay does not reach.
        dialog.getWindow().setDimAmount(0f);
        addOverlayToActionBar();
        // Back or an outside tap cancels the dialog and must also clear selection, or the marker
        // would stay hidden.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetMapStatus();
            }
        });

        TextView title = dialog.findViewById(R.id.title);
        RelativeLayout categoryContainerRl = dialog.findViewById(R.id.category_container);
        TextView category = dialog.findViewById(R.id.category);
        ImageButton closeButton = dialog.findViewById(R.id.close_btn);
        RelativeLayout detailsButton = dialog.findViewById(R.id.map_pin_details_btn);
        RelativeLayout navigationButton = dialog.findViewById(R.id.open_nav_btn);

        // Maps with directions turned off hide the navigate button.
        if (!getMap().isDirectionsEnabled()) {
            navigationButton.setVisibility(View.GONE);
        }

        category.setText(pin.getMapPinCategoryName());

        title.setText(pin.getName());

        // Colours may come without a leading hash: "FF8800" becomes "#FF8800", and null or empty
        // becomes black. Color.parseColor throws IllegalArgumentException for any other malformed
        // string.
        String iconColor = pin.getColor();
        if (iconColor != null && !iconColor.isEmpty()) {
            if (!iconColor.startsWith("#")) {
                iconColor = "#" + iconColor;
            }
        } else {
            iconColor = "#000000";
        }
        int color = Color.parseColor(iconColor);
        // SRC_ATOP tints the existing background shape with the category colour while keeping its
        // outline.
        categoryContainerRl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        closeButton.setOnClickListener((view) -> {
            resetMapStatus();
            // Selection is reset before hiding, because hide does not trigger the cancel listener.
            dialog.hide();
        });

        // Opens the entity screen matching the pin type, passing the pin's entity id under that
        // screen's extra key. Other types only close the dialog.
        detailsButton.setOnClickListener((view) -> {
            resetMapStatus();
            dialog.hide();
            if (pin.getType() == Pin.TYPE_STAGE) {
                long stageId = pin.getEntityId();
                Intent intent = new Intent(getActivity(), StageActivity.class);
                intent.putExtra("StageId", stageId);
                startActivity(intent);
            } else if (pin.getType() == Pin.TYPE_POI) {
                long poiId = pin.getEntityId();
                Intent intent = new Intent(getActivity(), POIDetailActivity.class);
                intent.putExtra("poi_id", poiId);
                startActivity(intent);
            } else if (pin.getType() == Pin.TYPE_PARKING) {
                long parkingId = pin.getEntityId();
                Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
                intent.putExtra("parking_id", parkingId);
                startActivity(intent);
            }
        });

        navigationButton.setOnClickListener((view) -> {
            resetMapStatus();
            dialog.hide();

            // Directions analytics record category, map name, pin name and a type label for the
            // three entity types; other types get no type parameter.
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
            bundle.putString(getString(R.string.analytics_param_key_name), pin.getName());
            if (pin.getType() == Pin.TYPE_POI) {
                bundle.putString(getString(R.string.analytics_param_key_type), "POI");
            } else if (pin.getType() == Pin.TYPE_STAGE) {
                bundle.putString(getString(R.string.analytics_param_key_type), "Stage");
            } else if (pin.getType() == Pin.TYPE_PARKING) {
                bundle.putString(getString(R.string.analytics_param_key_type), "Parking");
            }
            String event = getString(R.string.analytics_event_directions);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, bundle);

            directionsNavigationHelper(pin);
        });

        // A view event is logged each time the dialog is built, before it is shown.
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        bundle.putString(getString(R.string.analytics_param_key_name), pin.getName());
        if (pin.getType() == Pin.TYPE_POI) {
            bundle.putString(getString(R.string.analytics_param_key_type), "POI");
        } else if (pin.getType() == Pin.TYPE_STAGE) {
            bundle.putString(getString(R.string.analytics_param_key_type), "Stage");
        } else if (pin.getType() == Pin.TYPE_PARKING) {
            bundle.putString(getString(R.string.analytics_param_key_type), "Parking");
        }
        String event = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, bundle);

        dialog.show();
    }

    /**
     * Card for a user-created pin, with rename, delete and directions in place of a details
     * button.
     */
    public void showSavedPinDialog(final Pin pin) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_custom_dialog);
        dialog.getWindow().setDimAmount(0f);
        addOverlayToActionBar();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetMapStatus();
            }
        });

        FestTextView title = dialog.findViewById(R.id.title);
        RelativeLayout categoryContainerRl = dialog.findViewById(R.id.category_container);
        TextView category = dialog.findViewById(R.id.category);
        ImageButton closeButton = dialog.findViewById(R.id.close_btn);
        RelativeLayout navigationButton = dialog.findViewById(R.id.open_nav_btn);
        RelativeLayout editNameButton = dialog.findViewById(R.id.map_pin_edit_name_btn);
        RelativeLayout deleteButton = dialog.findViewById(R.id.trash_btn);

        if (!getMap().isDirectionsEnabled()) {
            navigationButton.setVisibility(View.GONE);
        }

        title.setText(pin.getName());

        category.setText(pin.getMapPinCategoryName());

        String iconColor = pin.getColor();
        if (iconColor != null && !iconColor.isEmpty()) {
            if (!iconColor.startsWith("#")) {
                iconColor = "#" + iconColor;
            }
        } else {
            iconColor = "#000000";
        }
        int color = Color.parseColor(iconColor);
        categoryContainerRl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        closeButton.setOnClickListener((view) -> {
            resetMapStatus();
            dialog.hide();
        });

        // Selection is not reset here because the rename dialog continues with the same pin; the
        // overlays and hidden marker stay in place.
        editNameButton.setOnClickListener((view) -> {
                    dialog.hide();
                    showEditNameDialog(pin);
                }
        );

        navigationButton.setOnClickListener((view) -> {
            resetMapStatus();
            dialog.hide();

            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
            bundle.putString(getString(R.string.analytics_param_key_type), "Custom Pin");
            String event = getString(R.string.analytics_event_directions);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, bundle);

            directionsNavigationHelper(pin);
        });

        // Moves to the delete confirmation while keeping the selection state.
        deleteButton.setOnClickListener((view) -> {
            dialog.hide();
            showDeleteCustomPinDialog(pin);
        });

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        bundle.putString(getString(R.string.analytics_param_key_name), pin.getName());
        bundle.putString(getString(R.string.analytics_param_key_type), "Custom Pin");
        String event = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, bundle);

        dialog.show();
    }

    /**
     * No dimming changes or action-bar strip here, since no pin is selected when a long press
     * starts this flow.
     */
    public void showCreateSavedPinDialog(final LatLng latLng) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_edit_name_dialog);

        // Asks the window to show the soft keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final EditText editText = dialog.findViewById(R.id.edit_name_input);
        LinearLayout saveButton = dialog.findViewById(R.id.save_btn);
        LinearLayout cancelButton = dialog.findViewById(R.id.cancel_btn);
        final ImageButton clearButton = dialog.findViewById(R.id.clear_text_btn);
        // Clears the text, which makes the watcher hide the clear button again.
        clearButton.setOnClickListener(view -> {
            editText.getText().clear();
            editText.setText("");
        });

        // Hidden initially because the field starts empty; the watcher shows it once text is
        // typed.
        clearButton.setVisibility(View.INVISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        saveButton.setOnClickListener((view) -> {
            String pinName = editText.getText().toString();
            // An empty name does nothing and the dialog stays open; whitespace-only names are
            // accepted.
            if (!pinName.equals("")) {
                Database database = DatabaseFactory
                        .getAppDatabase(PreferencesFactory
                                .getActiveAppPreferences()
                                .getAppId());
                try {
                    // The view model builds the saved pin from the name and long-press coordinates
                    // using the app database. The returned pin is added straight to its cluster
                    // manager here.
                    Pin pin = getMapViewModel().createSavedPin(database,
                            getMap(),
                            pinName,
                            latLng.latitude,
                            latLng.longitude);

                    if (pin.canGroup()) {
                        getGroupingClusterManager().addItem(pin);
                        getGroupingClusterManager().cluster();
                    } else {
                        getClusterManager().addItem(pin);
                        getClusterManager().cluster();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
                String eventName = getString(R.string.analytics_event_addcustompin);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);

                dialog.hide();
            }

        });

        cancelButton.setOnClickListener((view) ->
                dialog.hide()
        );

        dialog.show();
    }

    /**
     * Pre-filled with the current name. Saving writes the new name to the SavedPin table and
     * reopens the saved-pin card.
     */
    public void showEditNameDialog(final Pin pin) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_edit_name_dialog);

        dialog.getWindow().setDimAmount(0f);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        addOverlayToActionBar();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetMapStatus();
            }
        });

        final EditText editText = dialog.findViewById(R.id.edit_name_input);
        LinearLayout saveButton = dialog.findViewById(R.id.save_btn);
        LinearLayout cancelButton = dialog.findViewById(R.id.cancel_btn);
        final ImageButton clearButton = dialog.findViewById(R.id.clear_text_btn);
        // Text is set before the watcher is attached, so this initial name does not change the
        // clear button's visibility.
        editText.setText(pin.getName());
        clearButton.setOnClickListener(view -> {
            editText.getText().clear();
            editText.setText("");
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        saveButton.setOnClickListener((view) -> {
            String pinName = editText.getText().toString();
            if (!pinName.equals("")) {
                // The in-memory pin is renamed first so the reopened card shows the new name.
                pin.setName(pinName);
                Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
                ContentValues values = new ContentValues();
                values.put("SavedPinId", pin.getEntityId());
                values.put("Name", pinName);
                // The update targets the row whose SavedPinId equals the pin's entity id.
                database.update("SavedPin", values, "SavedPinId=" + pin.getEntityId());
                dialog.hide();
                showSavedPinDialog(pin);
            }
        });

        // Cancelling returns to the saved-pin card instead of resetting selection.
        cancelButton.setOnClickListener((view) -> {
            dialog.hide();
            showSavedPinDialog(pin);
        });
        dialog.show();
    }

    /**
     * Confirmation card. Deleting removes the SavedPin row, notifies the view model and clears
     * selection; cancelling goes back to the saved-pin card.
     */
    public void showDeleteCustomPinDialog(final Pin pin) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_delete_custom_pin_dialog);
        dialog.getWindow().setDimAmount(0f);
        addOverlayToActionBar();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetMapStatus();
            }
        });

        FestTextView title = dialog.findViewById(R.id.title);
        RelativeLayout categoryContainerRl = dialog.findViewById(R.id.category_container);
        TextView category = dialog.findViewById(R.id.category);
        LinearLayout cancelButton = dialog.findViewById(R.id.cancel_btn);
        LinearLayout deleteButton = dialog.findViewById(R.id.delete_btn);
        ImageButton closeButton = dialog.findViewById(R.id.close_btn);
        title.setText(pin.getName());

        category.setText(pin.getMapPinCategoryName());

        String iconColor = pin.getColor();
        if (iconColor != null && !iconColor.isEmpty()) {
            if (!iconColor.startsWith("#")) {
                iconColor = "#" + iconColor;
            }
        } else {
            iconColor = "#000000";
        }

        int color = Color.parseColor(iconColor);
        categoryContainerRl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        deleteButton.setOnClickListener((view) -> {
            Database database = DatabaseFactory
                    .getAppDatabase(PreferencesFactory
                            .getActiveAppPreferences()
                            .getAppId());

            // Removes the database row first, then passes the same id to the view model's
            // removeSavedPin.
            database.delete("SavedPin", "SavedPinId = " + pin.getEntityId());

            getMapViewModel().removeSavedPin(pin.getEntityId());

            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
            String eventName = getString(R.string.analytics_event_removecustompin);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);

            // Selection is reset because the selected pin no longer exists.
            resetMapStatus();
            dialog.hide();
        });

        cancelButton.setOnClickListener((view) -> {
            dialog.hide();
            showSavedPinDialog(pin);
        });

        closeButton.setOnClickListener((view) -> {
            resetMapStatus();
            dialog.hide();
        });

        dialog.show();
    }

    /**
     * Card for a friend pin showing a rounded icon, name and description; only a close button is
     * offered.
     */
    private void showFriendPinDialog(Pin pin) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_friends_dialog);
        dialog.getWindow().setDimAmount(0f);
        addOverlayToActionBar();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetMapStatus();
            }
        });

        ImageView profileImageView = dialog.findViewById(R.id.friend_profile_image);
        FestTextView nameTextView = dialog.findViewById(R.id.friend_name);
        FestTextView detailsTextView = dialog.findViewById(R.id.friend_details);
        ImageButton closeButton = dialog.findViewById(R.id.close_btn);
        Resources resources = getResources();

        // The icon bitmap is produced by the view model from the pin's icon URL.
        Bitmap pinIcon = getMapViewModel().createPinIcon(getContext(), pin.getIconUrl());
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, pinIcon);
        // The corner radius is half the larger side. For example, a 100×80 bitmap gets radius 50,
        // making square icons fully circular.
        circularBitmapDrawable.setCornerRadius(Math.max(pinIcon.getWidth(), pinIcon.getHeight()) / 2.0f);
        profileImageView.setImageDrawable(circularBitmapDrawable);

        nameTextView.setText(pin.getName());
        detailsTextView.setText(pin.getDescription());

        closeButton.setOnClickListener((view) -> {
            resetMapStatus();
            dialog.hide();
        });

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        bundle.putString(getString(R.string.analytics_param_key_type), "Friend");
        String eventName = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);

        dialog.show();
    }

    /**
     * With no navigation app set on the map, a geo URI aimed at the Google Maps package is
     * confirmed in a dialog, or a no-app dialog is shown if nothing resolves it. "Waze" (any case)
     * opens Waze or its store page. Any other value does nothing.
     */
    private void directionsNavigationHelper(Pin pin) {
        Double lat = pin.getLatitude();
        Double lon = pin.getLongitude();
        Intent intent;

        String navigationApp = mMap.getNavigationApp();

        if (navigationApp == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + pin.getName() + ")"));
            intent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when no installed activity in that package handles the
            // intent.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                showNavigationAppDialog(intent);
            } else {
                showNoAppAvailableDialog();
            }
        } else if (navigationApp.equalsIgnoreCase("Waze")) {
            // The package name checked here comes from a string resource, while the intent below
            // targets the package literally.
            boolean isWazeInstalled = Utils.isAppInstalled(getContext(), getString(R.string.waze_package_name));
            if (isWazeInstalled) {
                String navigationUrl = "https://www.waze.com/ul?ll=" + lat + "," + lon + "&navigate=yes";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrl));
                intent.setPackage("com.waze");
                startActivity(intent);
            } else {
                // When Waze is missing, the store page for it is opened through a market URI.
                Uri uri = Uri.parse("market://details?id=com.waze");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Asks before leaving the app; only the positive button starts the prepared intent.
     */
    private void showNavigationAppDialog(final Intent intent) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(R.string.open_navigation_app)
                .setCancelable(true)
                .setPositiveButton(R.string.general_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Informs the user that no app can handle directions; OK just dismisses.
     */
    private void showNoAppAvailableDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(R.string.no_navigation_app_available)
                .setCancelable(true)
                .setPositiveButton(R.string.general_ok, null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Must run after onMapReady, since it uses mGoogleMap and both managers. Only the grouping
     * manager listens for camera idle, so only grouped pins recluster when zoom changes. Its
     * smallest cluster size comes from the map model.
     */
    public void initializeClusters(HashMap<Long, Bitmap> mapCategoryIconMap) {
        mGoogleMap.setOnCameraIdleListener(mGroupingClusterManager);
        mFestClusterRenderer = new FestClusterRenderer(getContext(), mGoogleMap, mGroupingClusterManager, mapCategoryIconMap);
        mFestClusterRenderer.setMinClusterSize(getMap().getMinGroupSize());
        mGroupingClusterManager.setRenderer(mFestClusterRenderer);
        mNoClusterRenderer = new NoClusterRenderer(getContext(), mGoogleMap, mClusterManager, mapCategoryIconMap);
        mClusterManager.setRenderer(mNoClusterRenderer);
    }

    /**
     * The lint warning is suppressed because the permission is checked just before
     * setMyLocationEnabled.
     */
    @SuppressLint("MissingPermission")
    private void enableUserLocation() {
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            mGoogleMap.setMyLocationEnabled(true);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Requests fine location only if it is not already granted. The result arrives in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // 123 is the location permission request code
            requestPermissions(permissions, 123);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so search selections made while the fragment
        // is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = getString(R.string.analytics_screen_map);
        AnalyticsManagerVersion4.trackScreenView(getActivity(), screenName, getMap().getDisplayName());
    }

    @Override
    public void onDestroy() {
        // Disposes every subscription from onMapReady so no pin updates reach the map after
        // destruction.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it pops fragments and moves the camera.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MapEntitySelected(MapSearchAdapter.MapEntitySelected event) {
        if (getActivity() != null) {
            // Closes the search fragment that MapSearchFragment added to the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        SearchResultItem mapEntity = event.searchResultItem;

        String entityType = mapEntity.getType();
        long entityId = mapEntity.getEntityId();

        Pin pin = null;
        // Marker-map keys join a type prefix and the entity id. For example, POI 42 is looked up
        // as "0_42", and stage 42 as "1_42".
        if (entityType.equals("POI")) {
            pin = getMapViewModel().getMarkerMap().get("0_" + entityId);
            // A fixed zoom of 16 is used, whatever the current zoom. The lookup must find a pin,
            // since handleMarkerClick reads its coordinates.
            handleMarkerClick(pin, 16);
        } else if (entityType.equals("STAGE")) {
            pin = getMapViewModel().getMarkerMap().get("1_" + entityId);
            handleMarkerClick(pin, 16);
        } else if (entityType.equals("SAVED_PIN")) {
            pin = getMapViewModel().getMarkerMap().get("2_" + entityId);
            handleMarkerClick(pin, 16);
        }


        // The search event is logged for every selected result, whatever its type.
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        bundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        bundle.putString(getString(R.string.analytics_param_key_name), mapEntity.getKey());
        String eventName = getString(R.string.analytics_event_search);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in requestLocationPermission.
            case 123:
                // grantResults can be empty if the request was interrupted, so length is checked
                // before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableUserLocation();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }

    /**
     * Event posted through EventBus: true once a pin has been selected after the camera animation,
     * false when resetMapStatus clears the selection.
     */
    public static class SelectedPin {
        private boolean mIsSelected;

        public SelectedPin(boolean isSelected) {
            mIsSelected = isSelected;
        }

        public boolean isSelected() {
            return mIsSelected;
        }
    }
}
