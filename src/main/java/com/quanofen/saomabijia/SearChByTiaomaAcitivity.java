/*
 * Lets the user type a barcode, appends each search to a private preferences file "lgytiaoma" as a
 * single "&"-joined string under the key "tiaoma", and opens ResultActivity with the code.
 * loadData runs in onResume, so the past-code list is split and rebuilt every time the screen
 * returns, including after coming back from ResultActivity. Tapping a past code reopens
 * ResultActivity with it, and the clear button empties the whole preferences file after
 * confirmation.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 通过条形码搜索
 */

public class SearChByTiaomaAcitivity extends Activity {

    ArrayAdapter<String> adapter;

    private SharedPreferences sp;//记录数据

    private SharedPreferences.Editor editor;

    private Button btn_search;
    private Button btn_clear;

    private EditText et_ewm;

    private ImageView iv_return;

    private LinearLayout ll_list;

    private ListView lv_tiaoma;

    private TextView tv_nodata;

    /**
     * Stored history after splitting on "&"; index i matches list position i for the item click
     * handler.
     */
    String[] tiaoma = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchbytiaoma_activity);

        App.SetSatus(this);

        findViewId();

        setStup();

        // sp and editor are assigned after setStup, which works because the listeners read them
        // only when clicked and onResume runs after onCreate.
        sp = getSharedPreferences("lgytiaoma", Context.MODE_PRIVATE);

        editor = sp.edit();

    }


    @Override
    protected void onResume() {
        super.onResume();

        loadData();
    }

    private void findViewId() {

        iv_return = (ImageView) findViewById(R.id.iv_return);

        btn_search = (Button) findViewById(R.id.btn_search);

        et_ewm = (EditText) findViewById(R.id.et_ewm);

        ll_list = (LinearLayout) findViewById(R.id.ll_list);

        btn_clear = (Button) findViewById(R.id.btn_clear);

        lv_tiaoma = (ListView) findViewById(R.id.lv_tiaoma);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        lv_tiaoma.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (tiaoma != null) {
                    Intent intent = new Intent(SearChByTiaomaAcitivity.this, ResultActivity.class);

                    intent.putExtra("number", tiaoma[position]);
                    intent.putExtra("islishi", false);

                    startActivity(intent);
                }

            }
        });

    }

    private void setStup() {

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only an exactly empty field is refused; whitespace-only input passes.
                if (et_ewm.getText().toString().equals("")) {
                    Toast.makeText(SearChByTiaomaAcitivity.this, "条形码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The first code is stored bare and later ones are appended after "&", so
                // searching "123" then "456" stores "123&456"; repeated codes are appended again.
                if (sp.getString("tiaoma", "").equals("")) {

                    editor.putString("tiaoma", et_ewm.getText().toString());

                } else {
                    editor.putString("tiaoma", sp.getString("tiaoma", "") + "&" + et_ewm.getText().toString());
                }
                // commit writes synchronously, so the new code is already stored when onResume
                // reloads the list on return.
                editor.commit();

                Intent intent = new Intent(SearChByTiaomaAcitivity.this, ResultActivity.class);

                intent.putExtra("number", et_ewm.getText().toString());

                startActivity(intent);
            }
        });


        btn_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                new AlertDialog.Builder(SearChByTiaomaAcitivity.this).setTitle("操作提示").setMessage("是否清空历史记录")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // clear removes every key in this file, and the views are hidden
                                // directly instead of reloading.
                                editor.clear();
                                editor.commit();

                                ll_list.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });


        iv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }


    private void loadData() {


        // An empty stored string splits into one empty element, not zero elements, so the
        // tiaoma[0] check is what detects no history.
        tiaoma = sp.getString("tiaoma", "").split("&");

        if (tiaoma.length > 0) {

            if (tiaoma[0].equals("")) {
                ll_list.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            } else {
                ll_list.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);

                adapter = new ArrayAdapter<String>(this, R.layout.sousuohistroy_items, tiaoma);
                lv_tiaoma.setAdapter(adapter);
            }

        } else {
            ll_list.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        }
    }
}
