/*
 * A read-only place display: street and city text under a caption, a GPS marker and a map button,
 * filled from a Bundle with the keys EditTextPlace uses. Both text views share one click listener
 * in mode 0 and the map button has its own in mode 1. openMap turns the shown text and bounds into
 * a geo: URI and starts a view intent with it.
 */
package com.service.placepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attendance.StringUtils;
import errors.AppUtils;

import com.service.common.widgets.ViewCaption;

import pickers.ViewPlaceClickListener;

import geo.MapBounds;
import util.UiUtils;

public class ViewPlace extends RelativeLayout {

    public final Context context;
    public final ViewCaption captionx;
    public final TextView nameText;
    public final TextView cityText;
    public final ImageButton mapButton;
    public final View gpsContainer;
    /**
     * Null when the Bundle held no bounds; openMap then searches by label only.
     */
    public MapBounds place = null;


    public ViewPlace(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_place, this,
                true);

        this.captionx = (ViewCaption) this.findViewById(R.id.caption);
        this.nameText = (TextView) this.findViewById(R.id.street);
        this.cityText = (TextView) this.findViewById(R.id.city);
        this.mapButton = (ImageButton) this.findViewById(R.id.btn_map);
        this.gpsContainer = this.findViewById(R.id.container_gps);

        ViewPlaceClickListener listener = new ViewPlaceClickListener(
                this, 0);
        this.nameText.setOnClickListener(listener);
        this.cityText.setOnClickListener(listener);
        this.mapButton.setOnClickListener(new ViewPlaceClickListener(
                this, 1));

    }

    /**
     * Builds one of three URIs. With bounds and label: geo:lat,lng?q=lat,lng(label); with bounds
     * only: geo:lat,lng; with label only: geo:0,0?q=label, for example Main St 1 and Town encoded
     * as Main%20St%201%0ATown. With neither, nothing is started. Trimming drops the newline when
     * street or city is empty.
     */
    public static void openMap(ViewPlace viewer) {
        Context context = viewer.context;
        try {
            String label = viewer.nameText.getText().toString()
                    .concat("\n").concat(viewer.cityText.getText().toString())
                    .trim();
            StringBuilder builder = new StringBuilder();
            if (viewer.place != null) {
                builder.append("geo:").append(
                        String.valueOf(viewer.place.center().latitude))
                        .append(",")
                        .append(String.valueOf(viewer.place.center().longitude));
                if (!StringUtils.isBlank(label)) {
                    builder.append("?q=")
                            .append(String.valueOf(viewer.place.center().latitude))
                            .append(",")
                            .append(String.valueOf(viewer.place.center()
                                .longitude)).append("(").append(Uri.encode(label))
                            .append(")");
                }
            } else if (!StringUtils.isBlank(label)) {
                builder.append("geo:0,0")
                        .append("?q=").append(Uri.encode(label));
            }
            if (builder.length() > 0) {
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse(builder.toString()));
                context.startActivity(intent);
            }
        } catch (Error e) {
            AppUtils.showError(e, context);
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    // ///////////////////////////////////////////////////////////////////////////

    public void setText(Bundle bundle) {
        this.place = EditTextPlace.readPlace(bundle);
        // The map button and GPS marker appear only when bounds were read.
        this.mapButton.setVisibility(this.place == null ? View.GONE
                : View.VISIBLE);
        this.gpsContainer
                .setVisibility(this.place == null ? View.GONE : View.VISIBLE);

        boolean hasText = UiUtils.setTextOrHide(this.nameText,
                bundle.getString("Street"));
        // setTextOrHide for the city is evaluated before || hasText, so it always runs even when
        // the street already had text.
        hasText = util.AppUtils
                .setTextOrHide(this.cityText, bundle.getString("City"))
                || hasText;
        // With no text but a location, a fixed string resource fills the name so the caption still
        // shows.
        if (!hasText && this.place != null) {
            this.nameText.setText(2131755443);
            this.nameText.setVisibility(VISIBLE);
            hasText = true;
        }
        ViewCaption caption = captionx;
        // The caption is hidden when nothing at all is shown.
        caption.setVisibility(hasText ? VISIBLE : GONE);

    }

}
