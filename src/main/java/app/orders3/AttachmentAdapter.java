/*
 * Shows an order's attachments in a RecyclerView and picks an image tile or a file tile for each
 * item from its file name. Image tiles load from a local path or from a URL built for the order;
 * file tiles show the name and extension. Each tile keeps one item-click and one remove-click
 * listener, and every bind refreshes the position they store. An optional Listener receives clicks
 * and may veto removals, after which the whole list is rebound.
 */
package app.orders3;

import a6.IntegerIds;
import a6.LayoutIds;
import a6.ViewIds;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.ordermanagement.model.OrderAttachment;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.ImageLoaderHelper;
import app.util.OrderFormatter;
import app.util.ViewUtils;

public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 when built with the one-argument constructor; any other value is used to build remote
     * attachment URLs.
     */
    private final long orderId;
    /**
     * Controls both whether the remove button is visible and which tile size dimension is used.
     */
    private final boolean editable;

    /**
     * Additions and removals change this list in place; setAttachments replaces it by reference.
     */
    private List<OrderAttachment> attachments = new ArrayList<>();
    private Listener listener;

    public AttachmentAdapter(long orderId, boolean editable) {
        this.orderId = orderId;
        this.editable = editable;
    }

    // Without an order id remote attachments are not loaded
    public AttachmentAdapter(boolean editable) {
        this.orderId = -1L;
        this.editable = editable;
    }

    public void addAttachment(OrderAttachment attachment) {
        if (attachment != null) {
            attachments.add(attachment);
            notifyDataSetChanged();
        }
    }

    public List<OrderAttachment> getAttachments() {
        // Hands out the adapter's own list rather than a copy, so it also reflects removals made
        // with the remove buttons.
        return attachments;
    }

    public void setAttachments(List<OrderAttachment> attachments) {
        // The caller's list is stored as is; later removals in the adapter change that same list.
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an image tile and 1 a file tile; onCreateViewHolder and onBindViewHolder rely
        // on the same numbering.
        return !AppUtils.isImageFile(attachments.get(position).getName()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder built the holder for the same view type.
        if (getItemViewType(position) == 0) {
            ((PhotoViewHolder) holder).bind(attachments.get(position), position);
        } else {
            ((FileViewHolder) holder).bind(attachments.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 0 ? new PhotoViewHolder(
            inflater.inflate(LayoutIds.itemAttachmentImage, parent, false)) :
            new FileViewHolder(inflater.inflate(LayoutIds.itemAttachmentFile, parent, false));
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final ImageButton removeButton;
        private final RemoveClickListener removeClickListener;
        private final ItemClickListener itemClickListener;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.attachmentImage);
            removeButton = itemView.findViewById(ViewIds.removeAttachmentButton);

            removeClickListener = new RemoveClickListener();
            removeButton.setOnClickListener(removeClickListener);

            itemClickListener = new ItemClickListener();
            itemView.setOnClickListener(itemClickListener);
        }

        void bind(OrderAttachment attachment, int position) {
            applySize();
            ViewUtils.setVisible(editable, removeButton);
            // Image items are reported to the Listener as selectable; file items are not.
            itemClickListener.setSelectable(true);
            itemClickListener.setPosition(position);
            removeClickListener.setPosition(position);
            // Local attachments are shown from disk even when an order id exists.
            if (attachment.isLocal()) {
                showLocalFile(attachment.getUrl());
            } else if (orderId != -1) {
                loadRemoteFile(attachment.getName());
            }
        }

        private void showLocalFile(String path) {
            ImageLoaderHelper.displayImageOrLocalFile(
                Uri.decode("file://" + path), image);
        }

        private void loadRemoteFile(String name) {
            ImageLoaderHelper.display(OrderFormatter
                .buildAttachmentUrl(itemView.getContext(), orderId, name), image);
        }

        /**
         * Makes the image square at one dimension that depends on editable; setting the layout
         * params again makes the view re-measure.
         */
        private void applySize() {
            int size = itemView.getResources().getDimensionPixelSize(
                editable ? IntegerIds.attachmentSizeEditable : IntegerIds.attachmentSize);

            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            image.setLayoutParams(layoutParams);
        }

    }

    private class FileViewHolder extends RecyclerView.ViewHolder {

        private final TextView extensionText;
        private final TextView nameText;
        private final View image;
        private final ImageButton removeButton;
        private final RemoveClickListener removeClickListener;
        private final ItemClickListener itemClickListener;

        FileViewHolder(View view) {
            super(view);
            extensionText = view.findViewById(ViewIds.attachmentExtension);
            nameText = view.findViewById(ViewIds.attachmentName);
            image = view.findViewById(ViewIds.attachmentIcon);
            removeButton = view.findViewById(ViewIds.removeAttachmentButton);

            removeClickListener = new RemoveClickListener();
            removeButton.setOnClickListener(removeClickListener);

            itemClickListener = new ItemClickListener();
            view.setOnClickListener(itemClickListener);
        }

        void bind(OrderAttachment attachment, int position) {
            applySize();
            ViewUtils.setVisible(editable, removeButton);
            itemClickListener.setSelectable(false);
            itemClickListener.setPosition(position);
            removeClickListener.setPosition(position);
            nameText.setText(attachment.getName());
            String fileExt = AppUtils.getFileExtension(attachment.getName());
            if (!TextUtils.isEmpty(fileExt)) {
                // Shown with a leading dot: "pdf" becomes ".pdf". Names without an extension show
                // none.
                extensionText.setText(('.' + fileExt));
            } else {
                // Cleared on purpose because holders are recycled and would otherwise keep the
                // previous item's extension.
                extensionText.setText("");
            }
        }

        /**
         * Same sizing rule as the photo tile, applied to the icon view.
         */
        private void applySize() {
            int size = itemView.getResources().getDimensionPixelSize(
                editable ? IntegerIds.attachmentSizeEditable : IntegerIds.attachmentSize);

            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            image.setLayoutParams(layoutParams);
        }

    }

    /**
     * One instance per holder; bind rewrites position and selectable so that a recycled holder
     * reports its current item.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;
        private boolean selectable;

        void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored while no Listener is set.
            if (listener != null) {
                listener.onAttachmentClick(attachments.get(position), position, selectable);
            }
        }

    }

    private class RemoveClickListener implements View.OnClickListener {

        private int position;

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // With no Listener every removal is allowed; a Listener can block one by returning
            // false from canRemove.
            boolean canRemove = listener == null || listener.canRemove(position);
            if (canRemove) {
                attachments.remove(position);
                // A full refresh rather than a single-item removal, so every remaining holder is
                // rebound and its stored position shifts down to match.
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Base class with permissive defaults, so subclasses override only what they need: canRemove
     * allows every removal and onAttachmentClick does nothing.
     */
    public static class Listener {

        public boolean canRemove(int position) {
            return true;
        }

        public void onAttachmentClick(OrderAttachment attachment, int position, boolean selectable) {

        }

    }

}
