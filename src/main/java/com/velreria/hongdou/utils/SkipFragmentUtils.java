/*
 * Puts fragments into an activity's container view with support-library transactions, tagging each
 * fragment with its class name. The overloads that take a name build the fragment by class name,
 * with the activity's launch intent extras as its arguments. Every switch overload funnels into
 * the four-argument switchFragment, which replaces the container's content and can record a
 * back-stack entry; addFragment adds on top instead.
 */
package com.velreria.hongdou.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class SkipFragmentUtils {


    /**
     * Never adds to the back stack, so Back will not return to the fragment that was replaced.
     */
    public static void switchFragment(AppCompatActivity activity, int layout, String name){
        // The named class must be a public fragment with an empty constructor, because instantiate
        // creates it by reflection; the arguments are null when the intent carried no extras.
        Fragment lFragment = Fragment.instantiate(activity, name,
                activity.getIntent().getExtras());
        switchFragment(activity,layout,lFragment,false);
    }

    public static void switchFragment(AppCompatActivity activity,int layout,String name,boolean isAdd){
        Fragment lFragment = Fragment.instantiate(activity, name,
                activity.getIntent().getExtras());
        switchFragment(activity,layout,lFragment,isAdd);
    }

    public static void switchFragment(AppCompatActivity activity,int layout,Fragment pFragment){
        switchFragment(activity,layout,pFragment,false);
    }

    public static void switchFragment(AppCompatActivity activity, int layout, Fragment pFragment,  boolean isAdd) {
        FragmentManager lFragmentManager=activity.getSupportFragmentManager();
        FragmentTransaction lTransaction = lFragmentManager
                .beginTransaction();//开始事务
        // The class-name tag lets findFragmentByTag find the fragment later; two fragments of the
        // same class in one manager end up with the same tag.
        String tag = pFragment.getClass().getName();
        lTransaction.replace(layout, pFragment, tag);//用Fragment替换容器id
        if(isAdd)lTransaction.addToBackStack(tag);//加入到返回的堆栈中，使得可以返回Fragment。
        // commit runs later on the main thread and throws if called after the activity has saved
        // its state.
        lTransaction.commit();
    }

    /**
     * Takes the FragmentManager directly, so a child fragment manager works too; add leaves any
     * fragment already in the container in place and stacks this one over it.
     */
    public static void addFragment( FragmentManager mFragmentManager,  int layout,Fragment pFragment) {
        FragmentTransaction lTransaction = mFragmentManager
                .beginTransaction();//开始事务
        String tag  = pFragment.getClass().getName();
        lTransaction.add(layout, pFragment, tag);//将Fragment添加到容器id
        lTransaction.commit();
    }

}
