// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Sounds, particles, messages and damage only print a line tagged with the player's name and
 * ignore volume, pitch and position, unlike Bukkit, where they reach the player's client.
 */
public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private boolean sneaking;
    private boolean online;
    private boolean op;
    private double health = 20;

    public Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isOnline() {
        return online;
    }

    /** Stand-in only: the server says when the player joins or quits. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void damage(double amount) {
        // Health stops at zero and the player does not die, unlike Bukkit.
        health = Math.max(0, health - amount);
        show("takes " + amount + " damage, health " + health);
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("hears " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location, count, 0, 0, 0, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, T data) {
        show("sees " + count + " " + particle + (data == null ? "" : " " + data) + " particles at " + location);
    }

    private void show(String text) {
        Bukkit.getServer().print("[" + name + "] " + text);
    }
}
