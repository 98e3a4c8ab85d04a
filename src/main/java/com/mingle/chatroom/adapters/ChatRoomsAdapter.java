/*
 * Shows a list of chat rooms, one row each with the room's name, an icon marking whether the room
 * is local, and its count of online users.
 */
package com.mingle.chatroom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.chatroom.model.Room;
import com.mingle.justsayhi.R;

import java.util.ArrayList;

public class ChatRoomsAdapter extends BaseAdapter{
    private ArrayList<Room> lstData;
    private Context context;
    LayoutInflater inflater;

    /**
     * The list is kept by reference, so changes to it show only after notifyDataSetChanged.
     */
    public ChatRoomsAdapter(Context context,ArrayList<Room> chatRoomList){
        this.context=context;
        inflater = LayoutInflater.from(context);

        lstData=chatRoomList;
    }

    @Override
    public int getCount() {
        return lstData.size();
    }

    @Override
    public Room getItem(int position) {
        return lstData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // One layout for every row, so any recycled view and its holder fit.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_room_item, parent, false);

            holder = new ViewHolder();
            holder.tvRoomName = (TextView)convertView.findViewById(R.id.tvRoomName);
            holder.imgIco = (ImageView)convertView.findViewById(R.id.imgIco);
            holder.tvNumOnlineUsers = (TextView)convertView.findViewById(R.id.tvNumOnlineUsers);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Room item=getItem(position);
        holder.tvRoomName.setText(item.getName());
        // Local rooms get the pin icon and all others the earth icon; both branches set it, so a
        // recycled row never keeps the old one.
        if(item.is_local()){
            holder.imgIco.setImageResource(R.drawable.hi_chat_room_pin_ico);
        }
        else{
            holder.imgIco.setImageResource(R.drawable.hi_chat_room_earth_ico);
        }

        // Converted to a String because setText with an int would treat it as a string resource
        // id.
        holder.tvNumOnlineUsers.setText(String.valueOf(
                        item.getOnline_users_count()
        ));

        return convertView;
    }

    static final class ViewHolder{
        ImageView imgIco;

        TextView tvRoomName,tvNumOnlineUsers;
    }
}
