/*
 * Abstract LinearLayout row that renders a ReportStats summary as a title and multi-line detail
 * text. It also provides helpers that write labelled values as bullets to a MarkupWriter. bindItem
 * decides which lines appear from the stats' timestamp, filter and counts and from
 * SecretaryUtils.isAfterSeptember2023, sets flagB and flagC on the stats as it goes, and then
 * fills detailView. titleView and detailView are not assigned here, so a subclass must set them
 * before bindItem runs. The host activity is looked up lazily by ensureActivity.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.model.TimeSpan;
import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;

import java.util.Locale;
import app.text.TextBuilder;

public abstract class SummaryRowView extends LinearLayout {
   public final Context context;
   public TextView titleView;
   public TextView detailView;

   /**
    * The stats last bound; bindItem also changes its flagB and flagC.
    */
   public ReportStats item;
   public Activity activity;
   public SummaryRowView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.context = context;
   }

   /**
    * Produces the label, the separator string resource, a space, then the value. For example, a
    * label and the count 12 give the label, the separator, " 12".
    */
   public static String formatIntValue(int resourceId, int value, Context context) {
      return formatLabelValue(context, context.getString(resourceId), String.valueOf(value));
   }



   public static String formatLabelValue(Context activity, String label, String value) {
      StringBuilder text = TextBuilder.of(label);
      text.append(activity.getString(R.string.label_separator)).append(" ");

      return text.append(value).toString();
   }

   /**
    * Looks up the activity only while none is cached. A failed lookup leaves it null, so the next
    * call tries again.
    */
   public final boolean ensureActivity(){
      if(this.activity == null) {
         this.activity = AppUtils.getActivity(this.context, true);
      }
      return this.activity != null;
   }
   public final void addDecimalRow(MarkupWriter writer,int title, float value) {
      String label= context.getString(title);
      addDecimalRowText(writer, label, value);
   }

   /**
    * Alias of addDecimalRow; both end in addDecimalRowText.
    */
   public final void appendAverage(MarkupWriter writer, int title, float value) {
      addDecimalRow(writer, title, value);
   }

   public final void addIntRow(MarkupWriter writer,int title, int value) {
      String label= context.getString(title);
      // A zero or negative value writes no bullet, so empty counts are left out of the markup.
      if (value > 0) {
         String text = StringUtils.formatPair(context, label, String.valueOf(value));
         writer.appendBullet(text);
      }
   }

   public final void appendCount(MarkupWriter writer, int title, int value) {
      addIntRow(writer, title, value);
   }


   /**
    * Unlike the numeric rows, a text row is always written, even when date is empty.
    */
   public final void addTextRow(MarkupWriter writer,int columnId, String date) {
      writer.appendBullet(StringUtils.formatResPair(columnId, date, context));
   }

   public final void appendText(MarkupWriter writer, int columnId, String date) {
      addTextRow(writer, columnId, date);
   }

   public final void addRowWithValue(MarkupWriter writer,int titleId, TimeSpan time) {
      String val = time.formatTime(context);
      writer.appendBullet(StringUtils.formatPair(context, context.getString(titleId), val));
   }

   public final void appendTimeSpan(MarkupWriter writer, int titleId, TimeSpan time) {
      addRowWithValue(writer, titleId, time);
   }

   /**
    * Values of zero or less are skipped. Others are formatted to one decimal in the default
    * locale, for example 3.46 becomes "3.5", or "3,5" in locales that use a decimal comma.
    */
   public final void addDecimalRowText(MarkupWriter writer,String title, float value) {
      if (value > 0.0F) {
         final String timeH = String.format(Locale.getDefault(), "%.1f", value);

         String label = StringUtils.formatPair(context, title, timeH);
         writer.appendBullet(label);
      }
   }
   public final String formatItemLabel(String label, TimeSpan value) {
      StringBuilder text = TextBuilder.of(label);
      TextBuilder.appendString(context, R.string.label_separator, text, " ");

      return text.append(value.formatTime(context)).toString();
   }

   /**
    * Appends to the caller's builder without clearing it, so the caller should pass an empty
    * builder for each bind.
    */
   public final void bindItem(ReportStats stats, StringBuilder text){
      final Context context = this.context;

      setVisibility(VISIBLE);
      item = stats;
      titleView.setText(stats.name);

      text.append(formatIntValue(R.string.label_publishers, stats.count, context));
      text.append("\n");

      boolean afterPredication = SecretaryUtils.isAfterSeptember2023(stats.params);

      // Both flags are reset on each bind because stats objects keep them. A previous bind must
      // not leave a line switched on.
      stats.flagB = false;
      stats.flagC = false;

      // Timestamp 0 with filter 0 shows the witnesses line. Timestamp 0 with filter 10 also shows
      // it, and adds the audio and video lines only after the date check. Timestamp 0 with any
      // other filter shows neither line. A nonzero timestamp shows the witnesses line only when
      // countB is above 0.
      if (stats.timestamp == 0) {
         if (stats.filter == 0) {
            stats.flagB = true;
         }
         else if (stats.filter == 10) {
            if (afterPredication) {
               stats.flagC = true;
            }
            stats.flagB = true;
         }
      }
      else if (stats.countB > 0) {
         stats.flagB = true;
      }

      if(stats.flagB) {
         int count = stats.countB;
         text.append(formatLabelValue(context, context.getString(R.string.label_witnesses), String.valueOf(count)) );
         text.append("\n");
      }


      boolean showPredication = SecretaryUtils.isAfterSeptember2023(stats.params);
      TimeSpan time = stats.firstCounter;

      // Before the date check, attendances, counters, time and cards are listed. After it, only
      // the time is listed, and only when isFilterValid is true.
      if(!showPredication) {
         int count = stats.sumA;
         text.append(formatLabelValue(context, context.getString(R.string.desc_total_attendances), String.valueOf(count)) );
         text.append("\n");

         count = stats.sumB;
         text.append(formatLabelValue(context, context.getString(R.string.desc_total_counters), String.valueOf(count)) );
         text.append("\n");

         text.append(formatItemLabel(context.getString(R.string.desc_time), time));
         text.append("\n");
         count  = stats.sumC;
         text.append(formatLabelValue(context, context.getString(R.string.desc_total_cards), String.valueOf(count)));
         text.append("\n");
      }
      else if(stats.isFilterValid()) {
         text.append(formatItemLabel(context.getString(R.string.desc_time), time));
         text.append("\n");
      }

      if(stats.flagC) {
         int count  = stats.countC;
         text.append(formatLabelValue(context, context.getString(R.string.desc_audio_meetings), String.valueOf(count)));
         text.append("\n");
         count  = stats.countD;
         text.append(formatLabelValue(context, context.getString(R.string.desc_video_meetings), String.valueOf(count)));
         text.append("\n");
      }
      // This line is always written without a trailing newline. Every later optional line starts
      // with its own newline, so the text never ends in a blank line.
      int count = stats.sumD;
      text.append(formatLabelValue(context, context.getString(R.string.column2), String.valueOf(count) ) );

      // flagD to flagG and pending are not set in this method; they take whatever the stats
      // already hold.
      if(stats.flagD) {
         text.append("\n");
         String timeLabel = GeneralPreference.getBibleStudy2Title(context);
         count = stats.sumE;
         text.append(formatLabelValue(context, timeLabel, String.valueOf(count)) );
      }
      if(stats.flagE) {
         text.append("\n");
         String label = context.getString(GeneralPreference.getPrefDistanceTitle(context));
         count = stats.sumF;
         text.append(formatLabelValue(context, label, String.valueOf(count)));
      }
      if(stats.flagF) {
         text.append("\n");
         text.append(formatItemLabel(context.getString(R.string.title_bible_reading), stats.secondCounter));
      }
      if(stats.flagG) {
         text.append("\n");
         text.append(formatItemLabel(context.getString(R.string.title_report_meetings), stats.thirdCounter));
      }
      if(stats.pending) {
         text.append("\n");
         text.append(formatItemLabel(context.getString(R.string.prompt_pending), stats.fourthCounter));

      }

      this.detailView.setText(text);
   }
}
