/*
 * Runs a stationary boss made of two side turrets and a central hatch. update drives it, draw
 * paints it, and collidesWith followed by consume applies damage, with hitPart passing the struck
 * part from one to the other. While either turret has health, the turrets switch on and off every
 * 3000 ms and fire aimed shots every 700 ms while on, and only they can be hit. Once both are
 * destroyed, the hatch repeatedly opens and closes, fires one seven-shot fan each time it is open,
 * and becomes the only target. When total energy reaches zero, the boss enters a dying state that
 * scatters explosion effects and, from 5000 ms on, calls fire().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossSprite extends Shot {

    /**
     * Head, body and tail are drawn at their own offsets from posX/posY, and reset centres the
     * widest of the three horizontally.
     */
    private Frame head;
    public Frame body;
    private Frame tail;
    private Frame base;
    private Frame hatch;
    /**
     * Index 0 is drawn while hatchFacingRight is true and index 1 otherwise, so while the hatch is
     * open the lid alternates every 500 ms.
     */
    private Frame lidOpenFrames[ /* 2 */ ];
    /**
     * turretFrames give a living turret's image, hit box and firing origin; turretIdleFrames
     * replace them once that turret's health is gone.
     */
    private Frame turretFrames[ /* 2 */ ];
    private Frame turretIdleFrames[ /* 2 */ ];
    /**
     * pieceFrame is the one image drawn at each of the seven positions taken from the offsets of
     * pieces; the images held in pieces are not drawn.
     */
    private Frame pieceFrame;
    private Frame pieces[];
    /**
     * pieceIndex is the last piece shown and pieceStart the one before the first, both -1 when
     * none show.
     */
    private int pieceIndex;
    private int pieceStart;
    private int stateTimer;
    /**
     * True while the turrets can be hit and can fire; update flips it every 3000 ms.
     */
    private boolean turretsActive;
    private int turretCycleTimer;
    private boolean hatchOpen;
    private boolean hatchFacingRight;
    private int hatchTimer;
    private int hatchPhase;
    private int phaseTimer;
    /**
     * Pixels the hatch image is raised inside its clip, from 0 up to the hatch image height.
     */
    private int hatchDepth;
    /**
     * 0 while fighting, 1 while dying; only consume sets it to 1.
     */
    private int state;
    private int exitTimer;
    private int attackTimer;
    /**
     * Turret 0 takes hits left of x = 88 and turret 1 hits right of it; each starts at a third of
     * energy.
     */
    private int partHealth[ /* 2 */ ];
    /**
     * Part found by the last collidesWith: 0 or 1 for a turret, 2 for the hatch, -1 for none.
     * consume reads it.
     */
    private int hitPart;
    private int turretFireTimer;
    private int waitTimer;
    private boolean waitDone;

    /**
     * Shot speed, and the unit used by onHit for both the spread and the aim.
     */
    private static final int STEP = GameBoard.scaleY( 5 );

    public BossSprite( GameBoard board ) {
        super( board, 18, 0 );

        AssetLoader objects = game.tileLayer.unitCounter;
        objects.request( 6 );
        objects.request( 7 );
        objects.request( 8 );
        objects.request( 24 );
        objects.request( 13 );
        objects.request( 22 );
        objects.request( 23 );
        objects.request( 11 );
        objects.request( 12 );
        objects.request( 9 );
        objects.request( 10 );
        objects.request( 14 );
        objects.request( 15 );
        objects.request( 16 );
        objects.request( 17 );
        objects.request( 18 );
        objects.request( 19 );
        objects.request( 20 );
        objects.request( 21 );

        // Indices 0 to 18 are used: five single parts, three pairs, pieceFrame and seven piece
        // positions.
        Frame[] frames = objects.loadFrames();
        head = frames[ 0 ];
        body = frames[ 1 ];
        tail = frames[ 2 ];
        base = frames[ 3 ];
        hatch = frames[ 4 ];
        lidOpenFrames = new Frame[ 2 ];
        lidOpenFrames[ 0 ] = frames[ 5 ];
        lidOpenFrames[ 1 ] = frames[ 6 ];
        turretFrames = new Frame[ 2 ];
        turretFrames[ 0 ] = frames[ 7 ];
        turretFrames[ 1 ] = frames[ 8 ];
        turretIdleFrames = new Frame[ 2 ];
        turretIdleFrames[ 0 ] = frames[ 9 ];
        turretIdleFrames[ 1 ] = frames[ 10 ];
        pieceFrame = frames[ 11 ];
        pieces = new Frame[ 7 ];
        for( int i = 0; i < 7; ++i ) {
            pieces[ i ] = frames[ 12 + i ];
        }

        // Spec coordinates are 8.8 fixed point, so pixel values are shifted left by 8.
        spec.setPosition( getWidth() / 2 << 8, getHeight() << 8 );
        spec.type = 16;
        spec.speed = STEP;
        spec.damage = 1;
        spec.variant = 3;

        effectCount = 5;
        effectType = 4;
        targetKind = -2;

        partHealth = new int[ 2 ];
    }

    public void reset() {
        super.reset();

        // width is the widest of head, body and tail. For example, widths 40, 60 and 50 give x =
        // 88 - 30 = 58 px, stored as 58 << 8, because subtraction binds tighter than the shift.
        int width = 0;
        if( head.image.getWidth() > 0 ) {
            width = head.image.getWidth();
        }
        if( body.image.getWidth() > width ) {
            width = body.image.getWidth();
        }
        if( tail.image.getWidth() > width ) {
            width = tail.image.getWidth();
        }
        // The y places the head's bottom edge at 220 px: its top is posY + offsetY = 220 - height.
        setPosition( 88 - width / 2 << 8, ( 220 - head.image.getHeight() - head.offsetY ) << 8 );
        speedX = 0;
        // 90 energy means 30 per turret plus 30 that only hatch hits can remove.
        energy = 90;
        partHealth[ 0 ] = energy / 3;
        partHealth[ 1 ] = energy / 3;
        pieceIndex = -1;
        pieceStart = -1;
        stateTimer = 0;
        turretCycleTimer = 0;
        turretFireTimer = 0;
        turretsActive = false;
        hatchOpen = false;
        hatchFacingRight = false;
        hatchTimer = 0;
        hatchPhase = 0;
        phaseTimer = 0;
        hatchDepth = 0;
        state = 0;
        hitPart = -1;
    }

    public void update( long elapsed ) {
        super.update( elapsed );

        switch( state ) {
        case 0:
            // Every 250 ms the pieces advance. pieceIndex rises from -1 to 6, showing pieces 0 to
            // 6, then pieceStart rises to 6, hiding them from the front, then both return to -1.
            // That makes a 15-tick, 3750 ms cycle.
            stateTimer = (int)( stateTimer + elapsed );
            if( stateTimer >= 250 ) {
                stateTimer = 0;
                if( pieceIndex >= pieces.length - 1 ) {
                    if( pieceStart < pieces.length - 1 ) {
                        ++pieceStart;
                    } else {
                        pieceIndex = -1;
                        pieceStart = -1;
                    }
                } else {
                    ++pieceIndex;
                }
            }

            // The turret phase lasts while either turret still has health.
            if( partHealth[ 0 ] > 0 || partHealth[ 1 ] > 0 ) {
                if( turretsActive ) {
                    // onHit serves as the aimed-fire routine here, called every 700 ms while the
                    // turrets are active.
                    turretFireTimer = (int)( turretFireTimer + elapsed );
                    if( turretFireTimer >= 700 ) {
                        turretFireTimer = 0;
                        onHit();
                    }
                }

                turretCycleTimer = (int)( turretCycleTimer + elapsed );
                if( turretCycleTimer >= 3000 ) {
                    turretCycleTimer = 0;
                    // Switching on restarts the fire timer, so the first shot comes 700 ms after
                    // activation.
                    turretsActive = !turretsActive;
                    if( turretsActive ) {
                        turretFireTimer = 0;
                    }
                }
            } else {
                // The hatch phase starts only after both turrets are destroyed.
                if( hatchOpen ) {
                    hatchTimer = (int)( hatchTimer + elapsed );
                    if( hatchTimer >= 500 ) {
                        hatchTimer = 0;
                        hatchFacingRight = !hatchFacingRight;
                    }
                }

                phaseTimer = (int)( phaseTimer + elapsed );
                // hatchPhase 0 stays closed for 4000 ms, 1 rises one pixel per 250 ms, 2 stays
                // open for 4000 ms, and 3 closes at the same rate. For example, a 20 px hatch
                // takes 5000 ms to open.
                switch( hatchPhase ) {
                case 0:
                    if( phaseTimer >= 4000 ) {
                        phaseTimer = 0;
                        hatchPhase = 1;
                        hatchOpen = true;
                        hatchFacingRight = !hatchFacingRight;
                        hatchTimer = 0;
                    }
                    break;
                case 1:
                    // phaseTimer is cleared on every pixel, so phase 2 starts counting its 4000 ms
                    // from 0.
                    if( phaseTimer >= 250 ) {
                        phaseTimer = 0;
                        ++hatchDepth;
                        if( hatchDepth >= hatch.image.getHeight() ) {
                            hatchPhase = 2;
                            waitTimer = 0;
                            waitDone = false;
                        }
                    }
                    break;
                case 2:
                    // waitDone limits each open period to one volley, fired 2000 ms after the
                    // hatch is fully raised.
                    if( !waitDone ) {
                        waitTimer = (int)( waitTimer + elapsed );
                        if( waitTimer >= 2000 ) {
                            onHit();
                            waitDone = true;
                        }
                    }
                    if( phaseTimer >= 4000 ) {
                        phaseTimer = 0;
                        hatchPhase = 3;
                    }
                    break;
                case 3:
                    if( phaseTimer >= 250 ) {
                        phaseTimer = 0;
                        --hatchDepth;
                        if( hatchDepth <= 0 ) {
                            hatchPhase = 0;
                            hatchOpen = false;
                        }
                    }
                    break;
                }
            }
            break;
        case 1:
            // The dying state spawns one explosion every 250 ms at a random point inside the
            // body's rectangle.
            attackTimer = (int)( attackTimer + elapsed );
            if( attackTimer >= 250 ) {
                attackTimer = 0;
                int left = posX + ( body.offsetX << 8 );
                int top = posY + ( body.offsetY << 8 );
                int right = left + ( body.image.getWidth() << 8 );
                int bottom = top + ( body.image.getHeight() << 8 );
                CountedSprite effect = game.particleLayer.obtain( effectType );
                // The random point is shifted by half the effect's size so the effect is centred
                // on it; >> 1 << 8 turns a pixel size into a half-size in 8.8.
                left = left + GameBoard.randomBelow( right - left ) - ( effect.width >> 1 << 8 );
                top = top + GameBoard.randomBelow( bottom - top ) - ( effect.height >> 1 << 8 );
                effect.setPosition( left, top );
                game.addEffect( effect );
            }

            // exitTimer keeps accumulating, so fire() is called on every update from 5000 ms
            // onward.
            exitTimer = (int)( exitTimer + elapsed );
            if( exitTimer >= 5000 ) {
                fire();
            }
            break;
        }
    }

    public void draw( Graphics graphics ) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each offset places a frame's top-left
        // corner in pixels relative to posX >> 8 and posY >> 8.
        graphics.drawImage( head.image, ( posX >> 8 ) + head.offsetX, ( posY >> 8 ) + head.offsetY, 20 );
        graphics.drawImage( body.image, ( posX >> 8 ) + body.offsetX, ( posY >> 8 ) + body.offsetY, 20 );
        graphics.drawImage( tail.image, ( posX >> 8 ) + tail.offsetX, ( posY >> 8 ) + tail.offsetY, 20 );
        // A living turret is drawn only while active, so an inactive one shows nothing. A
        // destroyed turret always shows its idle frame.
        if( partHealth[ 0 ] > 0 ) {
            if( turretsActive ) {
                graphics.drawImage( turretFrames[ 0 ].image, ( posX >> 8 ) + turretFrames[ 0 ].offsetX, ( posY >> 8 ) + turretFrames[ 0 ].offsetY, 20 );
            }
        } else {
            graphics.drawImage( turretIdleFrames[ 0 ].image, ( posX >> 8 ) + turretIdleFrames[ 0 ].offsetX, ( posY >> 8 ) + turretIdleFrames[ 0 ].offsetY, 20 );
        }
        if( partHealth[ 1 ] > 0 ) {
            if( turretsActive ) {
                graphics.drawImage( turretFrames[ 1 ].image, ( posX >> 8 ) + turretFrames[ 1 ].offsetX, ( posY >> 8 ) + turretFrames[ 1 ].offsetY, 20 );
            }
        } else {
            graphics.drawImage( turretIdleFrames[ 1 ].image, ( posX >> 8 ) + turretIdleFrames[ 1 ].offsetX, ( posY >> 8 ) + turretIdleFrames[ 1 ].offsetY, 20 );
        }

        if( hatchOpen ) {
            if( hatchFacingRight ) {
                graphics.drawImage( lidOpenFrames[ 0 ].image, ( posX >> 8 ) + lidOpenFrames[ 0 ].offsetX, ( posY >> 8 ) + lidOpenFrames[ 0 ].offsetY, 20 );
            } else {
                graphics.drawImage( lidOpenFrames[ 1 ].image, ( posX >> 8 ) + lidOpenFrames[ 1 ].offsetX, ( posY >> 8 ) + lidOpenFrames[ 1 ].offsetY, 20 );
            }
        }

        graphics.drawImage( base.image, ( posX >> 8 ) + base.offsetX, ( posY >> 8 ) + base.offsetY, 20 );
        // The clip is the hatch's closed rectangle and the image is drawn hatchDepth pixels
        // higher, so it slides up out of view as the hatch opens. The clip is then restored to the
        // full 176 x 220 screen.
        graphics.setClip( ( posX >> 8 ) + hatch.offsetX, ( posY >> 8 ) + hatch.offsetY, hatch.image.getWidth(), hatch.image.getHeight() );
        graphics.drawImage( hatch.image, ( posX >> 8 ) + hatch.offsetX, ( posY >> 8 ) + hatch.offsetY - hatchDepth, 20 );
        graphics.setClip( 0, 0, 176, 220 );

        if( pieceIndex >= 0 ) {
            // A pieceStart of -1 or 0 both start drawing at the first piece.
            int start = Math.max( pieceStart, 0 );
            for( int i = start; i <= pieceIndex; ++i ) {
                graphics.drawImage( pieceFrame.image, ( posX >> 8 ) + pieces[ i ].offsetX, ( posY >> 8 ) + pieces[ i ].offsetY, 20 );
            }
        }
    }

    /**
     * Returns only the body frame; head, tail, turrets and hatch are not part of it.
     */
    public Frame getSprite() {
        return body;
    }

    /**
     * hitPart comes from the last collidesWith. Damage is capped at what that part has left, and the
     * same amount comes off energy and is added to score. For example, partHealth 5 with energy 8
     * removes only 5. hitPart -1 changes nothing but still runs the death check.
     */
    public void consume( int energy ) {
        switch( hitPart ) {
        case 0:
            if( partHealth[ 0 ] >= energy ) {
                this.energy -= energy;
                partHealth[ 0 ] -= energy;
                score += energy;
            } else {
                score += partHealth[ 0 ];
                this.energy -= partHealth[ 0 ];
                partHealth[ 0 ] = 0;
            }
            // When a turret's health reaches zero, one explosion is spawned at a random point on
            // that turret's frame.
            if( partHealth[ 0 ] <= 0 ) {
                int left = posX + ( turretFrames[ 0 ].offsetX << 8 );
                int top = posY + ( turretFrames[ 0 ].offsetY << 8 );
                int right = left + ( turretFrames[ 0 ].image.getWidth() << 8 );
                int bottom = top + ( turretFrames[ 0 ].image.getHeight() << 8 );
                CountedSprite effect = game.particleLayer.obtain( 4 );
                left = left + GameBoard.randomBelow( right - left ) - ( effect.width >> 1 << 8 );
                top = top + GameBoard.randomBelow( bottom - top ) - ( effect.height >> 1 << 8 );
                effect.setPosition( left, top );
                game.addEffect( effect );
            }
            break;
        case 1:
            if( partHealth[ 1 ] >= energy ) {
                this.energy -= energy;
                partHealth[ 1 ] -= energy;
                score += energy;
            } else {
                score += partHealth[ 1 ];
                this.energy -= partHealth[ 1 ];
                partHealth[ 1 ] = 0;
            }
            if( partHealth[ 1 ] <= 0 ) {
                int left = posX + ( turretFrames[ 1 ].offsetX << 8 );
                int top = posY + ( turretFrames[ 1 ].offsetY << 8 );
                int right = left + ( turretFrames[ 1 ].image.getWidth() << 8 );
                int bottom = top + ( turretFrames[ 1 ].image.getHeight() << 8 );
                CountedSprite effect = game.particleLayer.obtain( 4 );
                left = left + GameBoard.randomBelow( right - left ) - ( effect.width >> 1 << 8 );
                top = top + GameBoard.randomBelow( bottom - top ) - ( effect.height >> 1 << 8 );
                effect.setPosition( left, top );
                game.addEffect( effect );
            }
            break;
        case 2:
            // Hatch hits reduce total energy only, capped at what is left; for example, energy 3
            // with a hit of 5 scores 3.
            if( this.energy >= energy ) {
                this.energy -= energy;
                score += energy;
            } else {
                score += this.energy;
                this.energy = 0;
            }
            break;
        default:
            break;
        }
        // The state check makes dying start only once. attackTimer 250 makes the first explosion
        // appear on the next update.
        if( state != 1 && this.energy <= 0 ) {
            exitTimer = 0;
            attackTimer = 250;
            state = 1;
        }
    }

    /**
     * All arguments are 8.8 fixed point like posX. Only one rectangle is tested per call, and
     * touching edges count as overlap because the comparisons are strict.
     */
    public boolean collidesWith( int left, int top, int width, int height ) {
        int rectX = 0;
        int rectY = 0;
        int rectW = 0;
        int rectH = 0;
        hitPart = -1;

        // While any turret lives, the hatch is never tested and inactive turrets cannot be hit.
        if( partHealth[ 0 ] > 0 || partHealth[ 1 ] > 0 ) {
            if( !turretsActive ) {
                return false;
            }

            // 22528 is the horizontal screen centre (88) in 8.8 fixed point
            if( left + width / 2 < 22528 ) {
                // A target centred on the left half is checked only against turret 0. If turret 0
                // is dead, the result is false without testing turret 1.
                if( partHealth[ 0 ] > 0 ) {
                    rectX = posX + ( turretFrames[ 0 ].offsetX << 8 );
                    rectY = posY + ( turretFrames[ 0 ].offsetY << 8 );
                    rectW = turretFrames[ 0 ].image.getWidth() << 8;
                    rectH = turretFrames[ 0 ].image.getHeight() << 8;
                    if( left > rectX + rectW ) {
                        return false;
                    }
                    if( left + width < rectX ) {
                        return false;
                    }
                    if( top > rectY + rectH ) {
                        return false;
                    }
                    if( top + height < rectY ) {
                        return false;
                    }
                    hitPart = 0;
                    return true;
                }
            } else if( partHealth[ 1 ] > 0 ) {
                rectX = posX + ( turretFrames[ 1 ].offsetX << 8 );
                rectY = posY + ( turretFrames[ 1 ].offsetY << 8 );
                rectW = turretFrames[ 1 ].image.getWidth() << 8;
                rectH = turretFrames[ 1 ].image.getHeight() << 8;
                if( left > rectX + rectW ) {
                    return false;
                }
                if( left + width < rectX ) {
                    return false;
                }
                if( top > rectY + rectH ) {
                    return false;
                }
                if( top + height < rectY ) {
                    return false;
                }
                hitPart = 1;
                return true;
            }

            return false;
        }

        // After the turrets are gone, only an open hatch can be hit, using its full image
        // rectangle whatever hatchDepth is.
        if( !hatchOpen ) {
            return false;
        }

        rectX = posX + ( hatch.offsetX << 8 );
        rectY = posY + ( hatch.offsetY << 8 );
        rectW = hatch.image.getWidth() << 8;
        rectH = hatch.image.getHeight() << 8;
        if( left > rectX + rectW ) {
            return false;
        }
        if( left + width < rectX ) {
            return false;
        }
        if( top > rectY + rectH ) {
            return false;
        }
        if( top + height < rectY ) {
            return false;
        }
        hitPart = 2;
        return true;
    }

    public void onHit() {
        // With both turrets gone, seven shots leave the hatch centre with fire values of -3/2, -1,
        // -1/2, 0, 1/2, 1 and 3/2 STEP, an even fan around 0.
        if( partHealth[ 0 ] <= 0 && partHealth[ 1 ] <= 0 ) {
            // Spec position is relative to the boss: hatch-centre offsets in pixels, shifted to
            // 8.8.
            spec.setPosition( hatch.offsetX + hatch.image.getWidth() / 2 << 8, hatch.offsetY + hatch.image.getHeight() / 2 << 8 );
            spec.fire( ( -3 * STEP ) / 2 );
            spec.fire( -1 * STEP );
            spec.fire( -1 * STEP / 2 );
            spec.fire( 0 );
            spec.fire( STEP / 2 );
            spec.fire( STEP );
            spec.fire( ( 3 * STEP ) / 2 );
        } else {
            if( !turretsActive ) {
                return;
            } else {
                int dx;
                int dy;
                int dtdy;
                // Each living turret fires one shot from its own centre, and spec is repositioned
                // before each one.
                if( partHealth[ 0 ] > 0 ) {
                    spec.setPosition( turretFrames[ 0 ].offsetX + turretFrames[ 0 ].image.getWidth() / 2 << 8, turretFrames[ 0 ].offsetY + turretFrames[ 0 ].image.getHeight() / 2 << 8 );
                    // dtdy counts the STEP-sized moves across the vertical gap to
                    // game.board.sprite, and dx spreads the horizontal gap over that count. For
                    // example, dy = 10 * STEP with a horizontal gap of 2560 gives dtdy 10 and
                    // fire(256). Integer division truncates toward zero.
                    dy = game.board.sprite.posY - ( posY + spec.offsetY );
                    dtdy = dy / STEP;
                    dx = game.board.sprite.posX - ( posX + spec.offsetX );
                    dx /= dtdy;
                    spec.fire( dx );
                }
                if( partHealth[ 1 ] > 0 ) {
                    spec.setPosition( turretFrames[ 1 ].offsetX + turretFrames[ 1 ].image.getWidth() / 2 << 8, turretFrames[ 1 ].offsetY + turretFrames[ 1 ].image.getHeight() / 2 << 8 );
                    dy = game.board.sprite.posY - ( posY + spec.offsetY );
                    dtdy = dy / STEP;
                    dx = game.board.sprite.posX - ( posX + spec.offsetX );
                    dx /= dtdy;
                    spec.fire( dx );
                }
                return;
            }
        }
    }
}
