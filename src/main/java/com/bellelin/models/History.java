package com.bellelin.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answer of the transaction lambda: the user's transactions and the users they name.
 */
public class History {
    ArrayList<Transaction> transactions;
    HashMap<String, User> users;

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public HashMap<String, User> getUsers() {
        return users;
    }
}
