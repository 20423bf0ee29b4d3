/*
 * Lists reciters as rows with an image, a name and a radio button, so that one can be chosen.
 * Until a row is tapped, each radio button shows its QariData's sync flag. After a tap, only the
 * tapped position is checked. The tap also stores the chosen reciter's key as the parent list
 * view's tag, which is how the selection leaves the adapter, and notifyDataSetChanged redraws the
 * rows so the previous check clears.
 */
package ir.jalvario.khatmo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class QariAdapter extends ArrayAdapter<QariData> {
    /**
     * -1 means no row has been tapped yet.
     */
    int selectedPosition = -1;

    public QariAdapter(Context context, ArrayList<QariData> users) {
        super(context, R.layout.qari_row, users);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final QariData qariData = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.qari_row, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.row);

        imageView.setImageBitmap(qariData.getImg());

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(qariData.getName());
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
        if (selectedPosition == -1)
            radioButton.setChecked(qariData.isSync());
        else
            radioButton.setChecked(position == selectedPosition);

        // The tag carries the position this row is bound to now, so a recycled row reports its
        // current position on click.
        row.setTag(position);

        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                // The parent's tag is where the chosen reciter's key is left for the owning screen
                // to read.
                parent.setTag(qariData.getQari());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
