package com.cyrobex.track.fragment.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyrobex.track.R;
import com.cyrobex.track.fragment.GenericFragment;

/**
 * Only inflates the layout. buildViews and refreshFragment do nothing, so this screen loads no
 * data.
 */
public class VisitorCompanyFragment extends GenericFragment{

    private VisitorCompanyFragment instance;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        rootView = inflater.inflate(R.layout.fragment_visitor_company,container,false);
        instance = this;
    }

    @Override
    public void buildViews() {

    }

    @Override
    protected void refreshFragment() {

    }
}
