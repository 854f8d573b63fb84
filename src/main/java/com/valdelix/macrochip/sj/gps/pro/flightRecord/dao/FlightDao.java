package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import android.content.Context;

import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored flights. TODO(skeleton)
 */
public class FlightDao {

    public FlightDao(Context context) {
    }

    public void save(FlightBean bean) {
    }

    public List<FlightBean> getAll() {
        return new ArrayList<>();
    }

    public void delete(FlightBean bean) {
    }
}
