/*
 * Stand-in for the triangulator this app takes from libGDX's package, whose class of this name
 * has no such constructor. It triangulates a mask's vertex list with the served JTS Delaunay
 * triangulation and sets the mask's triangle indices, three per triangle.
 */
package com.badlogic.gdx.math;

import com.evvemex.zombie.Mask;
import com.evvemex.zombie.Vertices;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelaunayTriangulator {

    public DelaunayTriangulator(Mask mask) {
        List<Vertices> vertList = mask.getVertList();
        Map<Coordinate, Short> index = new HashMap<>();
        List<Coordinate> sites = new ArrayList<>();
        for (int i = 0; i < vertList.size(); i++) {
            Coordinate c = new Coordinate(vertList.get(i).getvX(), vertList.get(i).getvY());
            if (index.putIfAbsent(c, (short) i) == null) {
                sites.add(c);
            }
        }
        DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
        builder.setSites(sites);
        Geometry triangles = builder.getTriangles(new GeometryFactory());
        ArrayList<Short> indices = new ArrayList<>();
        for (int t = 0; t < triangles.getNumGeometries(); t++) {
            Coordinate[] corners = triangles.getGeometryN(t).getCoordinates();
            for (int k = 0; k < 3; k++) {
                indices.add(index.get(new Coordinate(corners[k].x, corners[k].y)));
            }
        }
        mask.setIndices(indices);
    }
}
