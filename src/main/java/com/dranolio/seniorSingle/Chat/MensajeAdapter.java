/*
 * Binds chat messages to rows that show either an outgoing or an incoming bubble, with an optional
 * picture, grouped under sticky day headers. onCreateViewHolder reads the signed-in uid, and
 * onBindViewHolder compares it with each message's sender to choose the side. Tapping a picture
 * opens AttachmentImageActivity. A long press highlights the view, vibrates and opens a popup
 * whose actions delete the message from the Firebase "Messages" tree. A delete for everyone also
 * rewrites the peer's copy as a deletion marker and clears matching conversation summaries under
 * "Mensajes".
 */
package com.dranolio.seniorSingle.Chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dranolio.seniorSingle.R;
import com.dranolio.seniorSingle.Utils.Cartas;
import com.dranolio.seniorSingle.Utils.Mensajes;
import com.dranolio.seniorSingle.Utils.UtilsTime;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MensajeAdapter extends RecyclerView.Adapter<MensajeAdapter.MessageViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes show up after a notify call;
     * positions in this list drive both rows and headers, and its size feeds the read-tick rule.
     */
    private List<Mensajes> userMensajesList;
    private Context mContext;
    private FirebaseAuth mAuth;
    /**
     * Uid of the signed-in user, refreshed each time a row view is created; it decides sent versus
     * received and whether delete_for_every_one is offered.
     */
    private String messageSenderId;

    public MensajeAdapter(Context mContext, List<Mensajes> userMensajesList) {
        this.userMensajesList = userMensajesList;
        this.mContext = mContext;
    }

    /**
     * One layout holds both bubble variants and both pictures; binding hides all of them and then
     * reveals only the side that applies.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView senderMessageText, senderMessageTextTime;
        public TextView receiverMessageText, receiverMessageTextTime;
        public ImageView messageReceiverPicture;
        public ImageView messageSenderPicture;

        private ProgressBar progressBarSe;
        private ProgressBar progressBarRc;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            senderMessageText = itemView.findViewById(R.id.sender_messsage_text);
            senderMessageTextTime = itemView.findViewById(R.id.sender_messsage_text_Time);
            receiverMessageText = itemView.findViewById(R.id.receiver_message_text);
            receiverMessageTextTime = itemView.findViewById(R.id.receiver_message_text_Time);
            messageReceiverPicture = itemView.findViewById(R.id.message_receiver_image_view);
            messageSenderPicture = itemView.findViewById(R.id.message_sender_image_view);

            // The spinners are looked up like the other views, but loadImage is called only when
            // the one for that side is non-null.
            progressBarSe = itemView.findViewById(R.id.pb_attach_image_se);
            progressBarRc = itemView.findViewById(R.id.pb_attach_image_rc);
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mensajes_layout, parent, false);

        mAuth = FirebaseAuth.getInstance();
        // Read here rather than in the constructor, so it reflects the user signed in when rows
        // are created; every bind relies on it being set.
        messageSenderId = mAuth.getCurrentUser().getUid();
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder holder, int position) {

        final Mensajes mensajes = userMensajesList.get(position);

        String fromUserID = mensajes.getFr();
        String fromMessageType = mensajes.getTy();

        // Everything is hidden first because a recycled row keeps whatever was visible for its
        // previous message.
        holder.receiverMessageText.setVisibility(View.GONE);
        holder.receiverMessageTextTime.setVisibility(View.GONE);

        holder.senderMessageText.setVisibility(View.GONE);
        holder.senderMessageTextTime.setVisibility(View.GONE);

        holder.messageSenderPicture.setVisibility(View.GONE);
        holder.messageReceiverPicture.setVisibility(View.GONE);

        // Only "text" messages get a visible bubble; any other type leaves the row blank, although
        // the click and long-press listeners below are still attached.
        if ("text".equals(fromMessageType)) {

            // A message counts as sent when its fr equals the current uid; every other sender goes
            // to the receiver side.
            if (fromUserID.equals(messageSenderId)) {

                holder.senderMessageText.setVisibility(View.VISIBLE);
                holder.senderMessageTextTime.setVisibility(View.VISIBLE);

                String myTime = "";
                if (mensajes != null && mensajes.getTm() != null) {
                    // tm holds epoch milliseconds as a decimal string; a non-numeric value makes
                    // Long.parseLong throw. A null tm leaves the time label empty.
                    long date = Long.parseLong(mensajes.getTm());
                    myTime = UtilsTime.getTime(date);
                }

                // The picture is shown alongside the text, so a message can carry both an image
                // and a caption.
                if (mensajes.getIm() != null && mensajes.getIm().length() > 0) {
                    holder.messageSenderPicture.setVisibility(View.VISIBLE);
                    if (holder.progressBarSe != null) {
                        loadImage(holder.progressBarSe, holder.messageSenderPicture, mensajes.getIm());
                    }
                }

                // An empty me hides the text bubble, so a picture-only message shows just the
                // image and its time.
                if (!"".equals(mensajes.getMe())) {
                    holder.senderMessageText.setText(mensajes.getMe());
                } else {
                    holder.senderMessageText.setVisibility(View.GONE);
                }

                holder.senderMessageTextTime.setText(myTime);
                // ChatActivity.countMensajesNoLu is treated as the number of trailing rows that
                // get the grey tick: with 10 messages and a count of 3, positions 0 to 6 get
                // check_all_azul and 7 to 9 get check_all_gris.
                if ((userMensajesList.size() - ChatActivity.countMensajesNoLu) > position) {
                    holder.senderMessageTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_all_azul, 0);
                } else {
                    holder.senderMessageTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_all_gris, 0);
                }

            } else {
                holder.receiverMessageText.setVisibility(View.VISIBLE);
                holder.receiverMessageTextTime.setVisibility(View.VISIBLE);

                String myTime = "";
                if (mensajes != null && mensajes.getTm() != null) {
                    long date = Long.parseLong(mensajes.getTm());
                    myTime = UtilsTime.getTime(date);
                }

                if (mensajes.getIm() != null && mensajes.getIm().length() > 0) {
                    holder.messageReceiverPicture.setVisibility(View.VISIBLE);
                    if (holder.progressBarRc != null) {
                        loadImage(holder.progressBarRc, holder.messageReceiverPicture, mensajes.getIm());
                    }
                }

                // The literal "eliimiinaado" is the marker that delete_for_every_one writes into
                // the peer's copy; such a message shows the localized deleted-message text with a
                // delete icon instead of its content.
                if ("eliimiinaado".equals(mensajes.getMe())) {
                    holder.receiverMessageText.setText(mContext.getResources().getString(R.string.mensaje_fue_eliminado));
                    holder.receiverMessageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
                } else if (!"".equals(mensajes.getMe())) {
                    holder.receiverMessageText.setText(mensajes.getMe());
                    // The icon is cleared explicitly because a recycled row may still carry the
                    // delete icon from an earlier marker message.
                    holder.receiverMessageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    holder.receiverMessageText.setVisibility(View.GONE);
                }

                holder.receiverMessageTextTime.setText(myTime);
            }
        }

        // Listeners are re-set on every bind, so each one captures the message at the current
        // position; the viewer receives the message's im under the key AttachmentImageActivity
        // reads.
        holder.messageSenderPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(mensajes.getIm())) {
                    Intent intent = new Intent(mContext, AttachmentImageActivity.class);
                    intent.putExtra("imageUrl", mensajes.getIm());
                    mContext.startActivity(intent);
                }
            }
        });
        holder.messageReceiverPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(mensajes.getIm())) {
                    Intent intent = new Intent(mContext, AttachmentImageActivity.class);
                    intent.putExtra("imageUrl", mensajes.getIm());
                    mContext.startActivity(intent);
                }
            }
        });

        // The same highlight, 80 ms vibration and popup are wired to the row and to both pictures;
        // returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This tint stays on until the popup's dismiss listener resets the same view to
                // transparent.
                v.setBackgroundColor(Color.parseColor("#17D13135"));
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(80);

                popupMenu(v, mensajes, messageSenderId);
                return true;
            }
        });

        holder.messageSenderPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(Color.parseColor("#17D13135"));
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(80);

                popupMenu(v, mensajes, messageSenderId);
                return true;
            }
        });

        holder.messageReceiverPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(Color.parseColor("#17D13135"));
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(80);
                popupMenu(v, mensajes, messageSenderId);
                return true;
            }
        });

    }

    @Override
    public long getHeaderId(int position) {
        // Messages whose tm maps to the same value from UtilsTime.getDateAsHeaderId share one
        // sticky header; a missing tm yields 0, so all such messages fall into a single group.
        long date = 0;

        Mensajes mensajes = userMensajesList.get(position);
        if (mensajes != null && mensajes.getTm() != null) {
            date = Long.parseLong(mensajes.getTm());
            date = UtilsTime.getDateAsHeaderId(date);
        }
        return date;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent) {

        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_message_header, parent, false);
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the header
        // needs no fields, since binding looks the text view up each time.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TextView textView = holder.itemView.findViewById(R.id.header_date_textview);

        Mensajes mensajes = userMensajesList.get(position);
        if (mensajes != null && mensajes.getTm() != null) {

            long date = Long.parseLong(mensajes.getTm());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            Calendar today = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.ENGLISH);
            SimpleDateFormat dateFormatWithYear = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);

            // Days are compared by day-of-year together with the year. Example in the same year: a
            // message on day 149 viewed on day 150 gets "yesterday", and one on day 120 gets the
            // short day-and-month form; a message from another year gets the form with the year.
            boolean sameDay = (today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR));
            boolean yesterday = ((today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR)) == 1);
            boolean sameYear = today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);

            String headerText = null;
            if (sameDay && sameYear) {
                headerText = mContext.getString(R.string.today);
            } else if (yesterday & sameYear) {
                headerText = mContext.getString(R.string.yesterday);
            } else if (sameYear) {
                headerText = dateFormat.format(new Date(date));
            } else {
                headerText = dateFormatWithYear.format(new Date(date));
            }

            // With a null tm the text is not set, so a recycled header keeps its previous text.
            textView.setText(headerText);
        }
        // quitar el margen superior de la cabecera
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // The cast assumes header_date_textview sits inside a LinearLayout, otherwise it throws
        // ClassCastException; the margin reset runs whether or not tm was present.
        lp.topMargin = 0;
        textView.setLayoutParams(lp);

    }

    @Override
    public int getItemCount() {
        return userMensajesList.size();
    }

    private void popupMenu(View anchor, Mensajes mensajes, String messageSenderId) {
        // A new popup is built on each long press, anchored on the view that was pressed.
        PopupMenu popupMenu = new PopupMenu(this.mContext, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_activity_chat_popup, popupMenu.getMenu());
        String fromUserID = mensajes.getFr();

        // delete_for_every_one is offered only on the current user's own messages; delete_for_me
        // is always available.
        if (fromUserID.equals(messageSenderId)) {
            popupMenu.getMenu().findItem(R.id.delete_for_every_one).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.delete_for_every_one).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            // One root reference per popup, shared by both delete actions and the summary
            // listeners below.
            DatabaseReference RootRef = FirebaseDatabase.getInstance().getReference();
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.delete_for_me:
                        // Messages is keyed as first uid / second uid / mID, and each branch
                        // removes only one copy: fr then to when the current user sent it, to then
                        // fr otherwise.
                        if (fromUserID.equals(messageSenderId)) {
                            RootRef.child("Messages").child(fromUserID).child(mensajes.getTo()).child(mensajes.getmID()).removeValue();
                        } else {
                            RootRef.child("Messages").child(mensajes.getTo()).child(fromUserID).child(mensajes.getmID()).removeValue();
                        }
                        break;
                    case R.id.delete_for_every_one:
                        // The fr/to copy is removed before the ownership check. When the current
                        // user is the sender, the to/fr copy is then overwritten with the marker
                        // rather than removed, so the peer sees the deletion notice in place of
                        // the message.
                        RootRef.child("Messages").child(fromUserID).child(mensajes.getTo()).child(mensajes.getmID()).removeValue();
                        if (fromUserID.equals(messageSenderId)) {

                            // im is emptied so the picture disappears, and ty is "text" so the
                            // marker is drawn by the text branch of onBindViewHolder; fr, to, mID
                            // and tm are kept, so it stays in the same place and under the same
                            // day header.
                            Map messageDeleteEvery = new HashMap();
                            messageDeleteEvery.put("me", "eliimiinaado");
                            messageDeleteEvery.put("im", "");
                            messageDeleteEvery.put("ty", "text");
                            messageDeleteEvery.put("fr", mensajes.getFr());
                            messageDeleteEvery.put("to", mensajes.getTo());
                            messageDeleteEvery.put("mID", mensajes.getmID());
                            messageDeleteEvery.put("tm", mensajes.getTm());

                            RootRef.child("Messages").child(mensajes.getTo()).child(fromUserID).child(mensajes.getmID())
                                    .updateChildren(messageDeleteEvery);

                            // The peer's summary under Mensajes/to/fr is read once and rewritten
                            // only when its mID equals the deleted message's mID, so a summary
                            // that points at a later message is left alone; ChatActivity.bloqueado
                            // equal to "si" also skips it.
                            RootRef.child("Mensajes").child(mensajes.getTo()).child(fromUserID)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot ds) {

                                            Cartas users = ds.getValue(Cartas.class);
                                            if( (!"si".equals(ChatActivity.bloqueado) && mensajes != null && mensajes.getmID() != null && users!= null && users.getmID() != null)
                                                    && mensajes.getmID().equals(users.getmID())){

                                                // lM and im are cleared, and the other copied fields
                                                // are written back with their stored values, so only
                                                // the preview text and image really change.
                                                Map<String, Object> messageBodyDetails = new HashMap<>();
                                                messageBodyDetails.put("lM", "");
                                                messageBodyDetails.put("im", "");
                                                messageBodyDetails.put("lMTM", users.getlMTM());
                                                messageBodyDetails.put("idBd", users.getIdBd());
                                                messageBodyDetails.put("uI", users.getuI());
                                                messageBodyDetails.put("name", users.getName());
                                                messageBodyDetails.put("sex", users.getSex());
                                                messageBodyDetails.put("pIU", users.getpIU());
                                                // se false marks the summary as seen from the peer's
                                                // side. idBd and cMNL carry over from the existing
                                                // entry.
                                                messageBodyDetails.put("se", false);
                                                messageBodyDetails.put("cMNL", users.getcMNL());
                                                RootRef.child("Mensajes").child(mensajes.getTo()).child(fromUserID)
                                                        .updateChildren(messageBodyDetails);
                                            }
                                        }
                                        // Read errors are ignored, and the summary is then left as
                                        // it was.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                            // Our own summary gets the same treatment without the blocked check.
                            // idBd is cleared, mL reset, and se set true.
                            RootRef.child("Mensajes").child(fromUserID).child(mensajes.getTo())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot ds) {

                                            // updateChildren leaves out keys that are not in the
                                            // map, so cMNL and any other stored fields of our own
                                            // summary keep their values.
                                            Cartas users = ds.getValue(Cartas.class);
                                            if ((mensajes != null && mensajes.getmID() != null && users != null && users.getmID() != null)
                                                    && mensajes.getmID().equals(users.getmID())) {

                                                Map<String, Object> messageBodyDetails = new HashMap<>();
                                                messageBodyDetails.put("lM", "");
                                                messageBodyDetails.put("im", "");
                                                messageBodyDetails.put("mL", false);
                                                messageBodyDetails.put("lMTM", users.getlMTM());
                                                messageBodyDetails.put("idBd", "");
                                                messageBodyDetails.put("uI", users.getuI());
                                                messageBodyDetails.put("name", users.getName());
                                                messageBodyDetails.put("sex", users.getSex());
                                                messageBodyDetails.put("pIU", users.getpIU());
                                                messageBodyDetails.put("se", true);
                                                RootRef.child("Mensajes").child(fromUserID).child(mensajes.getTo())
                                                        .updateChildren(messageBodyDetails);

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        }
                        break;
                }
                // Returning false reports the click as not consumed; the deletes have already been
                // issued as asynchronous Firebase writes.
                return false;
            }
        });

        // This undoes the long-press tint on whichever view was pressed, whether the row or one of
        // the pictures.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                anchor.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        popupMenu.show();
    }

    /**
     * Each side passes its own spinner and picture; both callbacks hide the spinner and return
     * false, so Glide still sets the loaded or error drawable into imageView.
     */
    private void loadImage(ProgressBar progressBar, ImageView imageView, String imageUrl) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

}
